/*
 * Shows the terms and conditions in a WebView placed inside the BaseActivity container.
 * setLayoutView inflates the layout, configures the WebView and starts getTerms, whose response
 * HTML is loaded directly from a string. initialization sets the header and turns the menu icon
 * into a back button.
 */
package com.valvorix.activities;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.models.TermsResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsActivity extends BaseActivity {

    private WebView webDetail;

    @Override
    public void setLayoutView() {
        // The layout is inflated into lnrContainer from BaseActivity, so webDetail can only be
        // found after this call.
        LayoutInflater.from(this).inflate(R.layout.activity_terms, lnrContainer);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        webDetail = findViewById(R.id.webDetail);
        WebSettings webSettings = webDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webDetail.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // The scaled-size dimension comes back in pixels and is converted to dp for
        // setDefaultFontSize. For example, 36 px on a density-3 screen gives 12.
        int fontDp = (int) (getResources().getDimension(R.dimen._12ssp) / getResources().getDisplayMetrics().density);
        webSettings.setDefaultFontSize(fontDp);

        webDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }


            // Both a finished page and a load error hide the progress indicator.
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }


            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideProgress();

            }
        });

        getTerms();
    }

    @Override
    public void initialization() {
        tvHeader.setText(getString(R.string.terms_and_conditions));
        // On this screen the search icon is hidden and the menu icon also works as a back button.
        imgSerach.setVisibility(View.GONE);
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getTerms() {
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(TermsActivity.this);


            Call<TermsResponse> call = WebServiceCaller.getClient().getTerms(3);
            call.enqueue(new Callback<TermsResponse>() {
                @Override
                public void onResponse(Call<TermsResponse> call, Response<TermsResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        TermsResponse resource = response.body();
                        // Status 1 means the body holds the terms, and only the condition of the
                        // first data entry is shown.
                        if (resource.getStatus().intValue() == 1) {
                            // The HTML is loaded with a null base URL as UTF-8 text, so the
                            // content comes from the response string rather than from fetching a
                            // page.
                            webDetail.loadDataWithBaseURL(null, resource.getData().get(0).getCondition(), "text/html", "UTF-8", null);
                        } else {
                            showErrorAlert(resource.getMessage());
                        }
                    } else {
                        Utility.hideProgress();
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<TermsResponse> call, Throwable t) {
                    Utility.hideProgress();
                    if (!Utility.isNetworkAvailable(TermsActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Closes the screen directly and then calls goPrevious, without the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        goPrevious();

    }

}
