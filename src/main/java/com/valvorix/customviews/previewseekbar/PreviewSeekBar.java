package com.valvorix.customviews.previewseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.valvorix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A SeekBar that reports the start, progress and end of a drag to its preview listeners and asks
 * its PreviewLoader for a preview of each dragged position. The optional previewFrameLayout
 * attribute names the view that showPreview and hidePreview show and hide.
 */
public class PreviewSeekBar extends AppCompatSeekBar implements PreviewView {

    private final List<OnPreviewChangeListener> listeners = new ArrayList<>();
    private PreviewLoader previewLoader;
    private int previewViewId = View.NO_ID;

    public PreviewSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public PreviewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PreviewSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreviewSeekBar);
        previewViewId = a.getResourceId(R.styleable.PreviewSeekBar_previewFrameLayout, View.NO_ID);
        a.recycle();
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (OnPreviewChangeListener listener : listeners) {
                    listener.onPreview(PreviewSeekBar.this, progress, fromUser);
                }
                if (fromUser && previewLoader != null) {
                    previewLoader.loadPreview(progress, getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                for (OnPreviewChangeListener listener : listeners) {
                    listener.onStartPreview(PreviewSeekBar.this, getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                for (OnPreviewChangeListener listener : listeners) {
                    listener.onStopPreview(PreviewSeekBar.this, getProgress());
                }
            }
        });
    }

    @Override
    public void showPreview() {
        setPreviewVisibility(View.VISIBLE);
    }

    @Override
    public void hidePreview() {
        setPreviewVisibility(View.GONE);
    }

    private void setPreviewVisibility(int visibility) {
        View preview = previewViewId == View.NO_ID ? null : getRootView().findViewById(previewViewId);
        if (preview != null) {
            preview.setVisibility(visibility);
        }
    }

    @Override
    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    /**
     * A listener already added is not added twice.
     */
    @Override
    public void addOnPreviewChangeListener(OnPreviewChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
