/*
 * Shows, inside the inherited container, a web page whose address arrives as an extra on the
 * launching intent. setLayoutView inflates the layout, turns the menu icon into a back arrow and
 * hides search. It then normalises the address and either shows the network alert or queues the
 * page load on the WebView. A WebViewClient keeps followed links inside the same WebView.
 */
package com.valvorix.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.utils.Utility;

public class ReferenceLinkActivity extends BaseActivity {

    private View view;
    private WebView webView;
    private LinearLayout lnrTermCondition;
    /**
     * Holds the address to load. It stays null when the intent has no extras, and the posted load
     * then does nothing.
     */
    public String ReferenceLink;

    @Override
    public void setLayoutView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_reference_link, lnrContainer);
        webView = view.findViewById(R.id.webView);
        lnrTermCondition = view.findViewById(R.id.lnr_term_condition);
        imgMenu.setImageResource(R.drawable.top_back);
        imgSerach.setVisibility(View.GONE);

        Bundle bundle;
        bundle = getIntent().getExtras();

        if (bundle != null) {
            ReferenceLink = bundle.getString(Utility.REFERENCE_LINK);

            try {

                if (ReferenceLink.startsWith("http:")) {
                    ReferenceLink = bundle.getString(Utility.REFERENCE_LINK);
                } else if (ReferenceLink.startsWith("https:")) {
                    ReferenceLink = bundle.getString(Utility.REFERENCE_LINK);
                } else if (ReferenceLink.startsWith("file:")) {
                    ReferenceLink = bundle.getString(Utility.REFERENCE_LINK);
                } else if (ReferenceLink.startsWith("ftp:")) {
                    ReferenceLink = bundle.getString(Utility.REFERENCE_LINK);
                } else {
                    ReferenceLink = "http://" + bundle.getString(Utility.REFERENCE_LINK);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);

        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            // Posting runs the load later on the UI thread, after the messages already queued for
            // the WebView.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (ReferenceLink != null) {
                        webView.loadUrl(ReferenceLink);
                    }
                }
            });
        }

        lnrTermCondition.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void initialization() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
