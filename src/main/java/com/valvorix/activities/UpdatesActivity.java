/*
 * Shows the user's messages from the server in a vertical list, or a not-available text when the
 * list is empty. BaseActivity supplies the shared header, navigation and alert helpers, and this
 * class fills in setLayoutView and initialization. getMessageList uses the user data that
 * setLayoutView loads, so it relies on setLayoutView having run first.
 */
package com.valvorix.activities;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.adapters.UpdatesAdapter;
import com.valvorix.models.MessagesResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This activity is used to show the user's messages
 */
public class UpdatesActivity extends BaseActivity {

    private RecyclerView recyclerUpdates;
    private TextView tvNotAvailable;
    /**
     * Built by Utility.getLayoutManager and attached in setLayoutView.
     */
    LinearLayoutManager layoutManager;
    UpdatesAdapter adapter;
    /**
     * Replaced, not appended to, by each successful response, and handed to a new adapter each
     * time.
     */
    private ArrayList<MessagesResponse.MessageData> list = new ArrayList<>();
    /**
     * Saved user record that supplies the user id and remember token for the messages request.
     */
    private SignUpResponse.SignUpData data;
    boolean doubleBackToExitPressedOnce = false;

    /**
     * To initialize the views and other data
     */
    @Override
    public void initialization() {
        imgSerach.setVisibility(View.GONE);
        navigation.setVisibility(View.VISIBLE);
        // The header is emptied, so this screen shows no title text.
        tvHeader.setText("");
        getMessageList();
    }

    /**
     * To inflate the current layout to the base activity
     */
    @Override
    public void setLayoutView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_updates, lnrContainer);

        tvNotAvailable = view.findViewById(R.id.tvNotAvailable);
        // Stays hidden until a response arrives with an empty list.
        tvNotAvailable.setVisibility(View.GONE);

        recyclerUpdates = view.findViewById(R.id.recyclerUpdates);
        layoutManager = Utility.getLayoutManager(mActivity);
        // Fixed size lets RecyclerView skip re-measuring itself when item contents change.
        recyclerUpdates.setHasFixedSize(true);

        data = SharedPreferenceUtil.getUserData(UpdatesActivity.this, "user_data");

        recyclerUpdates.setLayoutManager(layoutManager);
    }

    //*** This method is use to get the message list. ***//
    private void getMessageList() {
        // Without a network the base alert is shown and the list keeps its initial empty,
        // unattached state.
        if (!Utility.isNetworkAvailable(mActivity)) {
            showNetworkFailAlert();
        } else {
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();
            Utility.showProgress(UpdatesActivity.this);
            client.getMessages(3
                    , data.getUserId()
                    , data.getRememberToken()
            ).enqueue(new Callback<MessagesResponse>() {
                @Override
                public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        // Status 1 shows the data, status 2 shows the message and calls
                        // clearStorage, and any other status shows the server message in an error
                        // alert.
                        if (response.body().getStatus() == 1) {
                            list = response.body().getData();

                            adapter = new UpdatesAdapter(mActivity, list);
                            recyclerUpdates.setAdapter(adapter);

                            // The list and the not-available text are switched so that only one of
                            // them is visible.
                            if (list.isEmpty()) {
                                recyclerUpdates.setVisibility(View.GONE);
                                tvNotAvailable.setVisibility(View.VISIBLE);
                            } else {
                                recyclerUpdates.setVisibility(View.VISIBLE);
                                tvNotAvailable.setVisibility(View.GONE);
                            }

                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), mActivity);
                            clearStorage();
                        } else {
                            showErrorAlert(response.body().getMessage());
                        }
                    } else {
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<MessagesResponse> call, Throwable t) {
                    t.printStackTrace();
                    Utility.hideProgress();
                    // With a network available, a failed request shows its message in an error
                    // alert.
                    if (!Utility.isNetworkAvailable(mActivity)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }
    }

    //*** onBackPress ***//
    @Override
    public void onBackPressed() {
        // Same two-press exit as the tutorial screen: a second press within 2000 ms closes all
        // activities and the process.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            System.exit(0);
        }

        this.doubleBackToExitPressedOnce = true;
        showInfoAlert("Double tap to exit");

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
