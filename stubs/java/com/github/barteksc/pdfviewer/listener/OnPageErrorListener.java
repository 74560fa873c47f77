// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageErrorListener of AndroidPdfViewer (a
// PDF renderer): told why a page could not be rendered.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
