/*
 * Shows a list of questions and answers fetched from the server, with at most one answer open at a
 * time. initialization fills the header views inherited from BaseActivity: the title, a hidden
 * search icon, and a back arrow. setLayoutView inflates this screen into the shared container and
 * then starts the request. On a status-1 reply, the callback builds the adapter, switches between
 * the list and a "not available" text, and wires the group click and expand listeners. Every
 * failure ends in an alert, and leaving by back returns RESULT_OK.
 */
package com.valvorix.activities;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.adapters.FaqsAdapter;
import com.valvorix.models.FAQsResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FAQsActivity extends BaseActivity {

    /**
     * Holds this activity for the anonymous callbacks below, where `this` would mean the callback
     * object.
     */
    private Activity mActivity = this;
    private ExpandableListView lvExpandable;
    private TextView tvNotAvailable;
    private FaqsAdapter faqsAdapter;
    /**
     * -1 means no group has been expanded yet. The expand listener keeps this updated so it can
     * collapse the previous group.
     */
    private int lastExpandedPosition = -1;

    @Override
    public void initialization() {
        tvHeader.setText(getString(R.string.faqs));
        imgSerach.setVisibility(View.GONE);
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setLayoutView() {
        // Inflating into lnrContainer puts this screen inside the base layout, so the two lookups
        // below must run after it.
        LayoutInflater.from(mActivity).inflate(R.layout.activity_faqs, lnrContainer);

        lvExpandable = findViewById(R.id.lvExpandable);
        tvNotAvailable = findViewById(R.id.tvNotAvailable);

        // The fetch starts only after both views are found, because the response callback uses
        // them.
        getFaqs();
    }

    private void getFaqs() {
        // Without a connection no request is sent, and only the network alert is shown.
        if (Utility.isNetworkAvailable(this)) {
            Utility.showProgress(this);
            Call<FAQsResponse> call = WebServiceCaller.getClient().getFaqs(3);
            call.enqueue(new Callback<FAQsResponse>() {
                @Override
                public void onResponse(Call<FAQsResponse> call, Response<FAQsResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        FAQsResponse mResponse = response.body();
                        // Any status other than 1 is treated as a server-side error: its message
                        // is shown and no list is built.
                        if (mResponse.getStatus() == 1) {
                            ArrayList option = new ArrayList<>();
                            HashMap<ArrayList, String> hash = new HashMap<>();
                            // A reply without data is taken as an empty list.
                            ArrayList<FAQsResponse.FAQsData> faqs = mResponse.getData() != null ? mResponse.getData() : new ArrayList<>();
                            for (int j = 0; j < faqs.size(); j++) {
                                hash.put(option, faqs.get(j).getAnswer());
                            }
                            faqsAdapter = new FaqsAdapter(mActivity, faqs, hash, lvExpandable);
                            lvExpandable.setAdapter(faqsAdapter);
                            // Example: a status-1 reply with zero entries hides the list and shows
                            // the "not available" text, while one or more entries do the reverse.
                            if (mResponse.getData() == null || mResponse.getData().size() == 0) {
                                lvExpandable.setVisibility(View.GONE);
                                tvNotAvailable.setVisibility(View.VISIBLE);
                            } else {
                                lvExpandable.setVisibility(View.VISIBLE);
                                tvNotAvailable.setVisibility(View.GONE);
                            }

                            lvExpandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                                    // The scroll waits 100 ms so it runs after the list has
                                    // expanded or collapsed the clicked group and the layout has
                                    // changed.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            lvExpandable.smoothScrollToPositionFromTop(groupPosition, 0);
                                        }
                                    }, 100);
                                    // Returning false leaves the click to the list's default
                                    // handling, so the group still expands or collapses.
                                    return false;
                                }
                            });

                            lvExpandable.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    // Moves the newly expanded group into view.
                                    lvExpandable.setSelectedGroup(groupPosition);
                                    // Keep only one group expanded at a time
                                    if (lastExpandedPosition != -1
                                            && groupPosition != lastExpandedPosition) {
                                        // Example: with group 2 open, expanding group 5 collapses
                                        // 2 and stores 5. Expanding the stored group again
                                        // collapses nothing.
                                        lvExpandable.collapseGroup(lastExpandedPosition);
                                    }
                                    lastExpandedPosition = groupPosition;
                                }
                            });
                        } else {
                            showErrorAlert(mResponse.getMessage());
                        }
                    } else {
                        Utility.hideProgress();
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<FAQsResponse> call, Throwable t) {
                    Utility.hideProgress();
                    // The connection is checked again to separate a lost network from other
                    // failures, which show the throwable's message instead.
                    if (!Utility.isNetworkAvailable(FAQsActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        } else {
            showNetworkFailAlert();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finishing, so a caller that started this screen for a result
        // gets OK whenever the user backs out.
        setResult(RESULT_OK);
        finish();
        goPrevious();
    }
}
