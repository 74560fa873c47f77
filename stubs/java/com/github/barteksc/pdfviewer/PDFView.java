// Stand-in for com.github.barteksc.pdfviewer.PDFView of AndroidPdfViewer (a PDF renderer): a View
// that reads a PDF document, reports its page count and current page, and keeps its zoom. It draws
// no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    /** A page object's dictionary; "/Type /Pages" (a page tree node) does not match. */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean bestQuality;
    private int pageCount;
    private int currentPage;
    private float zoom = MIN_ZOOM;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * The zoom is clamped and applied at once, ignoring the centre point, unlike AndroidPdfViewer,
     * which animates the zoom around that point.
     */
    public void zoomWithAnimation(float centerX, float centerY, float scale) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    private static int countPages(byte[] document) {
        String text = new String(document, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return 0;
        }
        int pages = 0;
        Matcher matcher = PAGE_OBJECT.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        return pages;
    }

    public class Configurator {

        private final Uri uri;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private FitPolicy pageFitPolicy;
        private boolean annotationRendering;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            pageFitPolicy = policy;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enabled) {
            annotationRendering = enabled;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageErrorListener = listener;
            return this;
        }

        /**
         * Reads the document and, on the main thread, reports its page count and the page shown
         * (the default page, kept within the document), or the error.
         */
        public void load() {
            int pages;
            // The document is read on the calling thread, unlike AndroidPdfViewer, which decodes
            // it in a background task.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // Pages are counted by matching page dictionaries in the raw bytes, unlike
                // AndroidPdfViewer, which parses the document with PDFium; pages inside compressed
                // object streams are not matched.
                pages = countPages(in.readAllBytes());
            } catch (IOException e) {
                reportError(e);
                return;
            }
            if (pages == 0) {
                reportError(new IOException("No PDF pages in " + uri));
                return;
            }
            pageCount = pages;
            currentPage = Math.max(0, Math.min(defaultPage, pages - 1));
            zoom = MIN_ZOOM;
            final int page = currentPage;
            handler.post(() -> {
                if (onLoadCompleteListener != null) {
                    onLoadCompleteListener.loadComplete(pages);
                }
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageChanged(page, pages);
                }
            });
            invalidate();
        }

        private void reportError(Throwable t) {
            pageCount = 0;
            if (onErrorListener != null) {
                handler.post(() -> onErrorListener.onError(t));
            }
        }
    }
}
