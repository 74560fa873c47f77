package com.valvorix.customviews.previewseekbar;

/**
 * A seek control that shows a preview while it is dragged.
 */
public interface PreviewView {

    void showPreview();

    void hidePreview();

    void setPreviewLoader(PreviewLoader previewLoader);

    void addOnPreviewChangeListener(OnPreviewChangeListener listener);

    interface OnPreviewChangeListener {

        void onStartPreview(PreviewView previewView, int progress);

        void onStopPreview(PreviewView previewView, int progress);

        void onPreview(PreviewView previewView, int progress, boolean fromUser);
    }
}
