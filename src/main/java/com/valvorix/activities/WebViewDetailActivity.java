/*
 * Loads the page whose address arrives in the "path" extra into a WebView with JavaScript, DOM
 * storage, wide viewport and pinch zoom without on-screen buttons. A progress bar shows until the
 * page finishes or fails to load. Back either returns to the previous screen or, when opened from
 * a notification, goes to the home screen that matches the saved user.
 */
package com.valvorix.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.models.SignUpResponse;
import com.valvorix.utils.SharedPreferenceUtil;

public class WebViewDetailActivity extends BaseActivity {

    ProgressBar viewProgressBar;
    private WebView webDetail;
    private View view;
    /**
     * Read from the "isComeFromNotification" extra; it decides what onBackPressed opens.
     */
    private boolean isComeFromNotificaiton = false;

    /**
     * To inflate the current layout to the base activity
     */
    @Override
    public void setLayoutView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_web_view_deatil, lnrContainer);

        viewProgressBar = findViewById(R.id.progressBar1);
        // Stays empty when the intent has no extras, and that empty string is then passed to
        // loadUrl.
        String url = "";
        if (getIntent().getExtras() != null) {
            url = getIntent().getStringExtra("path");
            isComeFromNotificaiton = getIntent().getBooleanExtra("isComeFromNotification", false);
        }
        // The back icon runs the same path as the system back button, including the notification
        // case.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        imgMenu.setImageResource(R.drawable.top_back);
        viewProgressBar.setVisibility(View.VISIBLE);
        imgSerach.setVisibility(View.GONE);
        webDetail = findViewById(R.id.webDetail);
        WebSettings settings = webDetail.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webDetail.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // getDimension returns pixels as a float; the cast drops the fraction before it becomes
        // the default font size.
        settings.setDefaultFontSize((int) getResources().getDimension(R.dimen._12ssp));

        webDetail.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerr) {
                viewProgressBar.setVisibility(View.INVISIBLE);
                // Hides the progress bar and forwards to the older error callback, which is empty
                // here, so no error page or alert appears.
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hiding here covers a successful load; the error callback above covers a failed
                // one.
                viewProgressBar.setVisibility(View.INVISIBLE);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

        });
        webDetail.loadUrl(url);


    }

    /**
     * To initialize the views and other data
     */
    @Override
    public void initialization() {

        hidedrawer();
        imgBack.setVisibility(View.VISIBLE);
        imgSerach.setVisibility(View.GONE);
        tvHeader.setPadding(0, 0, 0, 0);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first; the branch below then decides
        // where to go.
        super.onBackPressed();
        if (isComeFromNotificaiton) {
            openHomeScreen();
        } else {
            finish();
            goPrevious();
        }

    }

    /**
     * Chooses the landing screen from saved data. Example: no saved user opens LoginActivity; type
     * 0 or a stored expiry flag of 1 opens HomeActivity; any other type with flag 0 opens
     * HomePaidActivity.
     */
    private void openHomeScreen() {

        SignUpResponse.SignUpData data = SharedPreferenceUtil.getUserData(WebViewDetailActivity.this, "user_data");
        if (data != null) {

            // Reads the expiry flag that TutorialActivity saves after a social signup, not a value
            // stored on the user record.
            if (data.getType() == 0 || SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE) == 1) {
                startActivity(new Intent(WebViewDetailActivity.this, HomeActivity.class));
                finish();
            } else {
                startActivity(new Intent(WebViewDetailActivity.this, HomePaidActivity.class));
                finish();
            }

        } else {
            startActivity(new Intent(WebViewDetailActivity.this, LoginActivity.class));
            finish();
        }
    }

}
