/*
 * Lists MCQ categories in an expandable list built from the local database. On first use it
 * downloads the question set; after that it syncs answers with the server when asked.
 * setLayoutView checks the question count: if there are questions it builds the list straight
 * away, otherwise getQuestionData fetches the questions and the user's earlier answers, stores
 * them and then builds the list. The sync button runs syncData. It uploads answers recorded since
 * the last sync time kept in shared preferences, merges and deletes questions as the server
 * reports, saves a new UTC sync time and rebuilds the list. Both network paths treat status 1 as
 * success. Status 2 shows the message and calls clearStorage. Any other status shows an error
 * alert.
 */
package com.valvorix.activities;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.adapters.McqDashboardAdapter;
import com.valvorix.database.DBHelper;
import com.valvorix.models.QuestionAnswerResponse;
import com.valvorix.models.SyncData;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PracticeActivity extends BaseActivity {
    private ExpandableListView lvExpandable;
    private Activity mActivity = this;
    private ArrayList<QuestionAnswerResponse.Data.McqDashboard> mcqDashboard;
    private ArrayList<QuestionAnswerResponse.Data.MCQData> mcqData;
    private McqDashboardAdapter mcqDashAdapter;
    /**
     * True until the user's first group expansion. That expansion closes the group opened from the
     * EXPANDED_GROUP extra.
     */
    private boolean isFirst = true;
    /**
     * -1 until a group is expanded through the listener. After that it holds the one group allowed
     * to stay open.
     */
    private int lastExpandedPosition = -1;
    private TextView tvNotAvailable;
    private DBHelper dbHelper;
    /**
     * Set by the first back press and cleared 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Index of the group to open when the list is built. It defaults to 0 and can be overridden by
     * the EXPANDED_GROUP extra.
     */
    int exapndeGroup = 0;

    @Override
    public void initialization() {
        tvHeader.setText("");
        imgSerach.setVisibility(View.VISIBLE);
        // The header's search icon is reused as the sync button.
        imgSerach.setImageResource(R.drawable.ic_sync_black_24dp);
        navigation.setVisibility(View.VISIBLE);
        imgSerach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });
    }

    @Override
    public void setLayoutView() {
        // The helper must exist before the question count below decides whether to use the
        // database or download.
        dbHelper = DBHelper.getInstance(mActivity);
        LayoutInflater.from(mActivity).inflate(R.layout.activity_practice, lnrContainer);
        lvExpandable = findViewById(R.id.lvExpandable);
        tvNotAvailable = findViewById(R.id.tvNotAvailable);
        // QuestionActivity sends this extra when it returns here, so the category the user was
        // working in opens again.
        if (getIntent().hasExtra("EXPANDED_GROUP")){
            exapndeGroup = getIntent().getIntExtra("EXPANDED_GROUP",0);
        }
        if (dbHelper.getQuestionCount() > 0) {
            getDashboardDataFromDB();
        } else {
            getQuestionData();
        }
    }

    private void getQuestionData() {
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(this);
            // Request type 3, identified by the stored user id and remember token.
            Call<QuestionAnswerResponse> call = WebServiceCaller.getClient().getQAData(3, data.getUserId(), data.getRememberToken());
            call.enqueue(new Callback<QuestionAnswerResponse>() {
                @Override
                public void onResponse(Call<QuestionAnswerResponse> call, Response<QuestionAnswerResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        QuestionAnswerResponse res = response.body();
                        // The questions and then the user's saved answers are stored before the
                        // list is built, because getDashboardDataFromDB reads only from the
                        // database.
                        if (res.getStatus() == 1) {
                            mcqData = res.getData().getMasterData();
                            dbHelper.insertQuestions(mcqData);
                            Calendar now = Calendar.getInstance();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String strCurrentTime = formatter.format(now.getTime());
                            dbHelper.insertUserAnswerFirstTime(res.getData().getUserAnswers());
                            getDashboardDataFromDB();
                        } else if (res.getStatus() == 2) {
                            Utility.showToast(res.getMessage(), mActivity);
                            clearStorage();
                        } else {
                            showErrorAlert(res.getMessage());
                        }
                    } else {
                        Utility.hideProgress();
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<QuestionAnswerResponse> call, Throwable t) {
                    Utility.hideProgress();
                    // Connectivity is checked again to decide between the network alert and the
                    // failure's own message.
                    if (!Utility.isNetworkAvailable(PracticeActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }
    }

    private void syncData() {
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(this);
            WebServiceCaller.ApiInterface webClient = WebServiceCaller.getClient();
            // Collects the answers changed since the stored sync time. Before any sync the stored
            // value may be empty.
            ArrayList<SyncData> answers = dbHelper.getSyncData(SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE));

            // Each entry carries category_id, question_id, answer_id and is_bookmarked. If
            // building the JSON throws, answerString stays empty.
            String answerString = "";
            try {
                JSONArray answer = new JSONArray();
                for (int i = 0; i < answers.size(); i++) {
                    JSONObject question = new JSONObject();
                    question.put("category_id", answers.get(i).getCategoryId());
                    question.put("question_id", answers.get(i).getQuestionId());
                    question.put("answer_id", answers.get(i).getAnswerId());
                    question.put("is_bookmarked", answers.get(i).getIs_bookmarked());
                    answer.put(question);
                }
                answerString = answer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Converts the stored UTC "yyyy-MM-dd HH:mm:ss" time to epoch milliseconds. An empty
            // or unparsable value leaves 0.
            String dateof = SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE);
            long milliseconds = 0;
            if (!TextUtils.isEmpty(dateof)) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = null;
                try {
                    d = f.parse(dateof);
                    milliseconds = d.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The last sync time is sent as whole seconds, so 1500 ms becomes "1". A missing time
            // is sent as "0".
            Call<QuestionAnswerResponse> call = webClient.syncData(3, data.getUserId(), data.getRememberToken(), answerString, "" + (milliseconds / 1000));
            call.enqueue(new Callback<QuestionAnswerResponse>() {
                @Override
                public void onResponse(Call<QuestionAnswerResponse> call, Response<QuestionAnswerResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        QuestionAnswerResponse res = response.body();
                        // The new sync time is saved only on status 1. Any other outcome keeps the
                        // old time, so the same answers are collected again on the next sync.
                        if (res.getStatus() == 1) {
                            mcqData = res.getData().getMasterData();
                            if (mcqData.size() > 0) {
                                // An empty question list skips the database merge.
                                dbHelper.syncQuestions(mcqData);
                            }
                            Calendar now = Calendar.getInstance();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String strCurrentTime = formatter.format(now.getTime());
                            SharedPreferenceUtil.putValue(Utility.LAST_SYNC_DATE, strCurrentTime);
                            // The same timestamp is stored in shared preferences and passed to
                            // updateDateQuestion.
                            dbHelper.updateDateQuestion(strCurrentTime);
                            // Deleted ids come as one comma-separated string, and an empty string
                            // means none were deleted. For example, "4,9" calls
                            // deleteQuestion("4") and then deleteQuestion("9").
                            if (!res.getData().getDeletedIds().equalsIgnoreCase("")) {
                                String[] arrOfStr = res.getData().getDeletedIds().split(",");
                                for (String a : arrOfStr)
                                    dbHelper.deleteQuestion(a);
                            }
                            getDashboardDataFromDB();
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), mActivity);
                            clearStorage();
                        } else {
                            showErrorAlert(res.getMessage());
                        }
                    } else {
                        Utility.hideProgress();
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<QuestionAnswerResponse> call, Throwable t) {
                    Utility.hideProgress();
                    if (!Utility.isNetworkAvailable(PracticeActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the list from the database with a new adapter and attaches the group listeners
     * again. An empty or null result hides the list and shows tvNotAvailable instead.
     */
    private void getDashboardDataFromDB() {
        if (mcqDashboard != null && mcqDashboard.size() > 0) {
            mcqDashboard.clear();
        }
        mcqDashboard = dbHelper.getDashboardData();
        mcqDashAdapter = new McqDashboardAdapter(mActivity, mcqDashboard, lvExpandable, toolbar);
        lvExpandable.setAdapter(mcqDashAdapter);
        if (mcqDashboard == null || mcqDashboard.size() == 0) {
            lvExpandable.setVisibility(View.GONE);
            tvNotAvailable.setVisibility(View.VISIBLE);
        } else {
            lvExpandable.setVisibility(View.VISIBLE);
            // On the first build the expand listener is attached only below, so this call does not
            // reach onGroupExpand and lastExpandedPosition stays -1.
            lvExpandable.expandGroup(exapndeGroup);
            tvNotAvailable.setVisibility(View.GONE);
        }

        lvExpandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        final int groupPosition, long id) {
                // The scroll is delayed 100 ms so it runs after the click has toggled the group.
                // Returning false lets the list do that toggling itself.
                new android.os.Handler().postDelayed(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             lvExpandable.smoothScrollToPositionFromTop(groupPosition, 0);
                                                         }
                                                     },
                        100);
                return false;
            }
        });

        lvExpandable.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: the extra opened group 2 and the user expands group 0. isFirst closes
                // group 2, the next check is skipped because lastExpandedPosition is -1, and 0 is
                // recorded.
                if (isFirst) {
                    isFirst = false;
                    lvExpandable.collapseGroup(exapndeGroup);
                }
                lvExpandable.setSelectedGroup(groupPosition);
                // Closes the previously open group so that only one stays expanded.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    lvExpandable.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first finishes every activity in the task and ends
        // the process.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            System.exit(0);
        }
        this.doubleBackToExitPressedOnce = true;
        // The first press only arms the flag and shows a hint. The delayed runnable disarms it.
        showInfoAlert("Double tap to exit");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
