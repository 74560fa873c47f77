// Stand-in for com.github.barteksc.pdfviewer.util.FitPolicy of AndroidPdfViewer (a PDF renderer):
// how pages are fitted into the view.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    BOTH
}
