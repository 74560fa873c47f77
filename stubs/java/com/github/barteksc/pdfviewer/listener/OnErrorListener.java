// Stand-in for com.github.barteksc.pdfviewer.listener.OnErrorListener of AndroidPdfViewer (a PDF
// renderer): told why a document could not be loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
