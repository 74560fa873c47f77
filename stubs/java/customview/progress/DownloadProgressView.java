// Stand-in for customview.progress.DownloadProgressView (download progress widget library): a
// circle with a stop mark while downloading; a tap while downloading cancels, and the listener is
// told false. Its listener is a Kotlin-style (Boolean) -> Unit, so invoke returns a value.
package customview.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DownloadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean downloading;
    private ProgressListener progressListener;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        invalidate();
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (downloading) {
            setDownloading(false);
            if (progressListener != null) {
                progressListener.invoke(false);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 5);
        canvas.drawCircle(cx, cy, radius - radius / 10, paint);
        if (downloading) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(cx - radius / 3, cy - radius / 3, cx + radius / 3, cy + radius / 3, paint);
        }
    }

    public interface ProgressListener {

        Object invoke(Boolean downloading);
    }
}
