/*
 * Shows a local PDF file full screen, blocks screenshots, and keeps the page being viewed when the
 * activity is recreated. onCreate wires the zoom and close buttons. It takes the saved page from
 * the state bundle, or -1 if there is none, then reads the file path from the "Uri" extra and
 * passes it to showPdf. showPdf loads the document through a FileProvider content URI. The viewer
 * calls back into loadComplete and onPageChanged, and onPageChanged keeps pageNumber current so
 * onSaveInstanceState can store it. onClick moves zoomLevel in 0.5 steps between the viewer's
 * minimum and maximum and swaps the button icons.
 */
package com.valvorix.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.valvorix.R;

import java.io.File;

public class PdfFullScreenActivity extends AppCompatActivity implements OnLoadCompleteListener, OnPageChangeListener, View.OnClickListener {
    /**
     * The Context passed to FileProvider when building the content URI.
     */
    private Activity mActivity = this;
    private PDFView pdfView;
    private ImageView imgPlus, imgMinus, imgFullscreen;
    /**
     * Zoom last requested by the plus and minus buttons, starting at 1. Only onClick changes it.
     */
    private float zoomLevel = 1f;
    private String pdfPath;
    private AppCompatTextView txtPageNumber;
    private LinearLayout llPages;
    private ProgressBar progressBar;
    /**
     * -1 means there is no saved page. The value is passed straight to defaultPage when loading.
     */
    private int pageNumber = -1;
    private String KEY_CURRENT_PAGE = "current_page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls come before
        // super.onCreate and setContentView. FLAG_SECURE keeps the page out of screenshots and the
        // recent-apps preview.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        pdfView = findViewById(R.id.pdfView);
        txtPageNumber = findViewById(R.id.txtPageNumber);
        imgMinus = findViewById(R.id.imgMinus);
        imgPlus = findViewById(R.id.imgPlus);
        imgFullscreen = findViewById(R.id.imgFullScreen);
        llPages = findViewById(R.id.llPage);

        imgPlus.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgFullscreen.setOnClickListener(this);

        // getInt returns 0 if the key is missing from a non-null bundle.
        if (savedInstanceState != null) {
            // Restore saved instance to variable "pageNumber".
            pageNumber = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        } else {
            pageNumber = -1;
        }
        // pageNumber must already be set here because showPdf reads it as the default page.
        if (getIntent() != null) {
            pdfPath = getIntent().getStringExtra("Uri");
            showPdf();
        }
    }

    /**
     * This runs after onCreate, when showPdf has already read pageNumber. The value restored here
     * therefore only matters for the next save.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Recovering page number through the current instance state
        pageNumber = savedInstanceState.getInt(KEY_CURRENT_PAGE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save current page
        outState.putInt(KEY_CURRENT_PAGE, pageNumber);
    }

    /**
     * Locks the requested orientation to the one the device just switched to. Android calls this
     * only for configuration changes the activity declares it handles; otherwise the activity is
     * recreated instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Called by the viewer once the document is parsed. It shows the page bar with the total page
     * count nbPages, not the current page.
     */
    @Override
    public void loadComplete(int nbPages) {
        llPages.setVisibility(View.VISIBLE);
        txtPageNumber.setText(String.valueOf(nbPages));
    }

    /**
     * A null or empty path hides both the viewer and the page bar instead of loading anything.
     */
    private void showPdf() {
        if (!TextUtils.isEmpty(pdfPath)) {
            File f = new File(pdfPath);
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths
            // configured for this provider authority.
            Uri uri = FileProvider.getUriForFile(mActivity, "com.valvorix.provider", f);
            pdfView.useBestQuality(false);
            // defaultPage reopens the saved page. FitPolicy.BOTH fits each page within both the
            // width and the height of the view.
            pdfView.fromUri(uri)
                    .defaultPage(pageNumber)
                    .onPageChange(this)
                    .pageFitPolicy(FitPolicy.BOTH)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .load();
        } else {
            pdfView.setVisibility(View.GONE);
            llPages.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps pageNumber in step with the visible page, so a rotation reopens the same page.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
    }

    @Override
    public void onClick(View v) {
        // Zoom out, anchored near the view's top-left corner. Example with a minimum of 1.0: going
        // from 1.5 to 1.0 zooms, then the second check sees 1.0 and shows the inactive minus icon.
        if (v.getId() == imgMinus.getId()) {
            if (pdfView != null && pdfView.isShown()) {
                if (zoomLevel > pdfView.getMinZoom()) {
                    zoomLevel -= 0.5f;
                    pdfView.zoomWithAnimation(1, 1, zoomLevel);
                    imgPlus.setImageResource(R.drawable.ic_plus_on);
                }
                if (zoomLevel == pdfView.getMinZoom()) {
                    imgMinus.setImageResource(R.drawable.ic_minus);
                    imgPlus.setImageResource(R.drawable.ic_plus_on);
                }
            }
        } else if (v.getId() == imgPlus.getId()) {
            // Zoom in around the view's centre. Example with a maximum of 3.0: going from 2.5 to
            // 3.0 zooms, then the second check switches the plus icon to inactive.
            if (pdfView != null && pdfView.isShown()) {
                if (zoomLevel < pdfView.getMaxZoom()) {
                    zoomLevel += 0.5f;
                    pdfView.zoomWithAnimation(pdfView.getWidth() / 2, pdfView.getHeight() / 2, zoomLevel);
                    imgMinus.setImageResource(R.drawable.ic_minus_on);
                }
                if (zoomLevel == pdfView.getMaxZoom()) {
                    imgMinus.setImageResource(R.drawable.ic_minus_on);
                    imgPlus.setImageResource(R.drawable.ic_plus);
                }
            }
        } else if (v.getId() == imgFullscreen.getId()) {
            // The full-screen button leaves this screen the same way the back key does.
            onBackPressed();
        }
    }
}
