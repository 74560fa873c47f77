/*
 * Runs a video search: a submitted query is sent to the search endpoint with the stored user id
 * and token. The videos of each returned category are flattened into one list shown in a
 * RecyclerView, or a no-result text is shown instead. The submit handler and the network callback
 * share that list and the adapter built over it. A status of 2 in the response ends the session
 * and restarts at the login screen.
 */
package com.valvorix.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.valvorix.R;
import com.valvorix.adapters.VideosSerachAdapter;
import com.valvorix.database.DBHelper;
import com.valvorix.models.Category;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.Video;
import com.valvorix.models.VideoListResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {
    private Activity mActivity = SearchActivity.this;
    private SearchView searchView;
    private RecyclerView recyclerSearch;
    LinearLayoutManager layoutManager;
    private String keyword;
    /**
     * Shared by the submit handler and the response callback. It is cleared on every submit, then
     * filled from the response, and each adapter wraps this same object.
     */
    private List<Video> list = new ArrayList<>();
    /**
     * Logged-in user read from preferences in onCreate. Its id and token authenticate each search
     * request.
     */
    private SignUpResponse.SignUpData data;
    VideosSerachAdapter adapter;
    private Toolbar toolbar;
    private TextView tvNotAvailable;
    private ImageView ivBackBlack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        data = SharedPreferenceUtil.getUserData(this, "user_data");
        toolbar = findViewById(R.id.toolbarSearch);
        searchView = findViewById(R.id.searchView);
        ivBackBlack = findViewById(R.id.ivBackBlack);
        recyclerSearch = findViewById(R.id.recyclerSerach);
        tvNotAvailable = findViewById(R.id.tvNotAvailable);
        // Until a search returns, only the hint text shows and the result list stays hidden.
        recyclerSearch.setVisibility(View.GONE);
        tvNotAvailable.setText(R.string.search_hint_video);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setIconified(true);
        searchView.requestFocus();
        showKeyboard(searchView);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // Integer.MAX_VALUE removes the width cap so the field can stretch across the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.performClick();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setFocusable(true);
                searchView.requestFocusFromTouch();
                searchView.requestFocus();
            }
        });

        layoutManager = Utility.getLayoutManager(mActivity);
        recyclerSearch.setLayoutManager(layoutManager);

        ivBackBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // searches when the query is submitted
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query;
                // The response appends to this list, so it is cleared on each submit to keep
                // earlier queries' results out, and the shown adapter is told at once.
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getVideoList(keyword);

                // Returning false lets SearchView also run its default submit action after the
                // request has started.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts nothing; a search runs only on submit.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Utility.goPrevious(this);
    }

    private void getVideoList(String keyword) {
        // Without a network the request is skipped and only an alert shows; the progress indicator
        // is never raised in that case.
        if (!Utility.isNetworkAvailable(mActivity)) {
            Utility.showNetworkFailAlert(SearchActivity.this, searchView);
        } else {
            final WebServiceCaller.ApiInterface mApiCall = WebServiceCaller.getClient();

            Utility.showProgress(SearchActivity.this);

            Call<VideoListResponse> call = mApiCall.getVideoSearchList(3, data.getUserId(), data.getRememberToken(), keyword);
            call.enqueue(new Callback<VideoListResponse>() {

                @Override
                public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                    // Progress is hidden first, so every branch below leaves it dismissed,
                    // including the session-ending one.
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        if (response.body().getStatus().intValue() == 1) {
                            ArrayList<Category> category = response.body().getData().getCategories();
                            // With no categories, what shows depends on the shared list: if it is
                            // empty the no-result text appears, and if it already holds videos
                            // they stay visible.
                            if (null == category || category.isEmpty()) {
                                if (list.isEmpty()) {
                                    tvNotAvailable.setText(getResources().getString(R.string.no_result_found));
                                    recyclerSearch.setVisibility(View.GONE);
                                    tvNotAvailable.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerSearch.setVisibility(View.VISIBLE);
                                    tvNotAvailable.setVisibility(View.GONE);
                                }
                            } else {
                                // Videos of each category are appended in category order, and
                                // empty categories are skipped. For example, categories holding 2,
                                // 0 and 3 videos give a 5-item list.
                                for (int i = 0; i < category.size(); i++) {
                                    if (category.get(i).getVideos().size() > 0) {
                                        list.addAll(category.get(i).getVideos());
                                    }
                                }

                                // A new adapter is set for each response. Because it wraps the
                                // shared list, the clear and notify on the next submit empty what
                                // is shown.
                                adapter = new VideosSerachAdapter(mActivity, list);
                                recyclerSearch.setAdapter(adapter);
                                Utility.hideKeyboard(searchView, mActivity);
                                recyclerSearch.requestFocus();
                                // Every category can be empty, so the list is checked again before
                                // choosing between results and the no-result text.
                                if (list.isEmpty()) {
                                    recyclerSearch.setVisibility(View.GONE);
                                    tvNotAvailable.setText(getResources().getString(R.string.no_result_found));
                                    tvNotAvailable.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerSearch.setVisibility(View.VISIBLE);
                                    tvNotAvailable.setVisibility(View.GONE);
                                    tvNotAvailable.setVisibility(View.GONE);
                                }
                            }
                        } else if (response.body().getStatus().intValue() == 2) {
                            // Status 2 ends the session: the local database and preferences are
                            // wiped and the Facebook login is dropped. The login screen then opens
                            // in a new, cleared task, so Back cannot return here.
                            Utility.showToast(response.body().getMessage(), SearchActivity.this.mActivity);
                            DBHelper.getInstance(mActivity).clearAllData();
                            SharedPreferenceUtil.clearSession(SearchActivity.this);
                            LoginManager.getInstance().logOut();

                            // Go to Login.
                            Intent mIntent = new Intent(SearchActivity.this, LoginActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            SearchActivity.this.startActivity(mIntent);
                            SearchActivity.this.finishAffinity();
                            SearchActivity.this.finish();
                        } else {
                            // Any other status shows the server's message as an error alert.
                            String errorMessage = response.body().getMessage();
                            Utility.showErrorAlert(errorMessage, SearchActivity.this, searchView);
                        }
                    } else {
                        // An HTTP error shows the response's status message.
                        String errorMessage = response.message();
                        Utility.showErrorAlert(errorMessage, SearchActivity.this, searchView);
                    }
                }

                @Override
                public void onFailure(Call<VideoListResponse> call, Throwable t) {
                    t.printStackTrace();
                    Utility.hideProgress();
                    // With a working network, a failure only prints its stack trace; an alert
                    // appears only when connectivity is gone.
                    if (!Utility.isNetworkAvailable(mActivity)) {
                        Utility.showNetworkFailAlert(SearchActivity.this, searchView);
                    }
                }
            });
        }
    }

    /**
     * Toggles the soft keyboard for the window holding the given view, asking for it implicitly.
     * onCreate calls it so the keyboard can appear along with the focused search field.
     */
    public void showKeyboard(View view) {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            inputMgr.toggleSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }
}
