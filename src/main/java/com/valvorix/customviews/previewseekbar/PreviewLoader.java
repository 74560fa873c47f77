package com.valvorix.customviews.previewseekbar;

/**
 * Called while the user drags a preview seek bar, to show what lies at the dragged position.
 */
public interface PreviewLoader {

    void loadPreview(long currentPosition, long max);
}
