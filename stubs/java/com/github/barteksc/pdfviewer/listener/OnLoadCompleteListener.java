// Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener of AndroidPdfViewer
// (a PDF renderer): told the page count once a document is loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
