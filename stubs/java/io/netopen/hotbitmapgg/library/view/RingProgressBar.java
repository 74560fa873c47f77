// Stand-in for io.netopen.hotbitmapgg.library.view.RingProgressBar (RingProgressBar widget
// library): a ring that fills clockwise with the progress, out of a max of 100.
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int max = 100;
    private int progress;

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
    }

    public void setProgress(int progress) {
        // Stores any value unchecked, whereas the library's setProgress caps progress at its max
        // and throws on a negative value.
        this.progress = progress;
        invalidate();
    }

    public void setRingProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        canvas.drawArc(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2,
                -90, 360f * progress / max, false, paint);
    }
}
