/*
 * Shows the signed-in user's account screen: name, email, a ring and a text line for the share of
 * video hours used, and a five-day line chart of daily usage. setLayoutView inflates the layout
 * into the base activity's container and binds the views. It then picks which panels show from the
 * cached user record and the stored expiry flag, and calls getUserData last. getUserData fetches
 * the profile, writes it back to shared preferences, fills the views and builds the chart. The
 * main panel stays hidden until a successful HTTP response arrives.
 */
package com.valvorix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.models.SignUpResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.CustomProgressBar;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAccountActivity extends BaseActivity {

    /**
     * Cached user record read from shared preferences under "user_data"; it decides only panel and
     * button visibility, while the displayed text comes from the server copy.
     */
    private SignUpResponse.SignUpData userData;
    private CustomProgressBar progressVideo;
    private ImageView imageView;
    /**
     * Exactly one of llUsage and llNoUsage is made visible by setLayoutView.
     */
    private LinearLayout topview, llUsage, llNoUsage;
    private LinearLayout lnrProgress, llMain;
    private TextView txtUserName, txtViewPackage;
    private TextView txtEmail, txtChangePassword, txtHoursRemaining;
    private View view;
    private LineChart chart;
    private AppCompatTextView txtLineOne, txtLineSecond, txtLineThird, txtExpireMessage;


    @Override
    public void setLayoutView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_my_account, lnrContainer);

        topview = findViewById(R.id.topview);
        imageView = findViewById(R.id.imageView);
        txtUserName = findViewById(R.id.txtUserName);
        txtEmail = findViewById(R.id.txtEmail);
        txtChangePassword = findViewById(R.id.txtChangePassword);
        lnrProgress = findViewById(R.id.lnrProgress);
        progressVideo = findViewById(R.id.progressVideo);
        txtHoursRemaining = findViewById(R.id.txtHoursRemaining);
        txtViewPackage = findViewById(R.id.txtViewPackage);
        llNoUsage = findViewById(R.id.llNoUsage);
        llUsage = findViewById(R.id.llUsage);
        chart = findViewById(R.id.chart);
        txtLineOne = findViewById(R.id.txtLineOne);
        txtLineSecond = findViewById(R.id.txtLineTwo);
        txtLineThird = findViewById(R.id.txtLineThree);
        txtExpireMessage = findViewById(R.id.txtExpireMessage);
        llMain = findViewById(R.id.llMain);
        // Kept hidden until onResponse sees a successful HTTP response, so the screen never shows
        // unfilled fields; offline, it stays hidden.
        llMain.setVisibility(View.GONE);
        // The code below dereferences this record directly, so a user record must already be
        // stored under "user_data" before this screen opens.
        userData = SharedPreferenceUtil.getUserData(this, "user_data");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtViewPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyAccountActivity.this, PackageDetailActivity.class);
                // Tells PackageDetailActivity, through the "FROM" extra with value 1, which screen
                // launched it.
                intent.putExtra("FROM", 1);
                startActivity(intent);
                goNext();
            }
        });

        // The change-password link is shown for every account whose is_social flag is not 1.
        if (userData.getIs_social() != 1) {
            txtChangePassword.setVisibility(View.VISIBLE);
        } else {
            txtChangePassword.setVisibility(View.GONE);
        }

        // The usage panel appears only for type 1 accounts whose stored expiry flag is 0.
        // Otherwise the no-usage panel shows either the expiry message with a "purchase" button
        // (flag 1) or the three info lines with a "view package" button.
        if (userData.getType() == 1 && SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE) == 0) {
            llUsage.setVisibility(View.VISIBLE);
            llNoUsage.setVisibility(View.GONE);
        } else {

            if (SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE) == 1) {
                txtExpireMessage.setVisibility(View.VISIBLE);
                txtLineOne.setVisibility(View.GONE);
                txtLineSecond.setVisibility(View.GONE);
                txtLineThird.setVisibility(View.GONE);
                txtViewPackage.setText(getString(R.string.purchase));
            } else {
                txtExpireMessage.setVisibility(View.GONE);
                txtLineOne.setVisibility(View.VISIBLE);
                txtLineSecond.setVisibility(View.VISIBLE);
                txtLineThird.setVisibility(View.VISIBLE);
                txtViewPackage.setText(getString(R.string.view_package));
            }

            llUsage.setVisibility(View.GONE);
            llNoUsage.setVisibility(View.VISIBLE);
        }
        txtChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, ChangePasswordActivity.class));
                goNext();
            }
        });

        // Runs after every view is bound, because the response callback writes into these fields.
        getUserData();

    }


    @Override
    public void initialization() {
        // The toolbar's menu icon is turned into a second back button and search is hidden.
        imgSerach.setVisibility(View.GONE);
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        tvHeader.setText(R.string.myaccount);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        goPrevious();
    }

    /**
     * Offline this does nothing: no request, no spinner and no alert, so llMain stays hidden.
     */
    private void getUserData() {

        if (Utility.isNetworkAvailable(this)) {
            Utility.showProgress(this);
            // Uses the user id and token held by the base class's data field, not userData, for
            // the profile request.
            WebServiceCaller.getClient().getProfileInfo(3, data.getUserId(), data.getRememberToken()).enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    hideProgress();
                    if (response.isSuccessful()) {
                        hideProgress();
                        // Revealed on any successful HTTP response, including ones whose status is
                        // not 1.
                        llMain.setVisibility(View.VISIBLE);
                        SignUpResponse signUpResponse = response.body();
                        if (signUpResponse.getStatus() == 1) {
                            // Replaces the cached record so later screens read the server's fresh
                            // copy.
                            SharedPreferenceUtil.setUserData(MyAccountActivity.this, "user_data", signUpResponse.getData());
                            txtUserName.setText("" + signUpResponse.getData().getName());
                            txtEmail.setText("" + signUpResponse.getData().getEmail());
                            progressVideo.setProgressRingForegroundColor(getResources().getColor(R.color.colorPrimary));
                            progressVideo.setCenterBackgroundColor(getResources().getColor(R.color.bg_color));
                            if (signUpResponse.getData().getTotalhrs() != 0) {
                                // Percentage used, guarded against a zero total; e.g. 3 used of 12
                                // total gives 25.0, and the total is passed truncated to int.
                                float progressAngle = (float) (signUpResponse.getData().getUsedhrs() * 100.0 / signUpResponse.getData().getTotalhrs());
                                progressVideo.setProgress(true, progressAngle, (int) signUpResponse.getData().getTotalhrs(), "");
                            }
                            if (signUpResponse.getData().getTotalhrs() != 0) {
                                double progress = signUpResponse.getData().getUsedhrs() * 100.0 / signUpResponse.getData().getTotalhrs();
                                // e.g. 25.0 renders as "25.00 % video access used"; Locale.US
                                // keeps the decimal point a dot.
                                txtHoursRemaining.setText(String.format(Locale.US, "%.2f %% video access used", progress));
                            } else {
                                txtHoursRemaining.setText("0% video access used");
                            }

                            // Builds five daily points. The first point takes the date of the
                            // first usage entry, and each later point advances the shared calendar
                            // by one day. dayLabels holds the "day month" text for x positions 0
                            // to 4.
                            List<SignUpResponse.Usage> usageList = signUpResponse.getUsage();
                            float max_value = 0;
                            String month = "";
                            String findDate = "";
                            final String[] dayLabels = new String[5];
                            int isDataFound = 0;
                            Calendar cal = null;
                            int dayOfMonth = 0;
                            List<Entry> values = new ArrayList<>();
                            for (int i = 0; i < 5; i++) {
                                // Usage dates are matched as text against this yyyy-MM-dd form, so
                                // the server format must be the same (Locale.US keeps its digits
                                // Latin). The month name follows the device locale.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                SimpleDateFormat mFormat = new SimpleDateFormat("MMM");
                                // With an empty usage list, the first label stays "0 " with no
                                // month and the calendar starts from today; the chart is not drawn
                                // in that case.
                                if (i == 0) {
                                    Date today = new Date();
                                    cal = Calendar.getInstance();
                                    if (usageList.size() > 0) {
                                        try {
                                            // If parsing fails, today keeps the current date and
                                            // the window starts there.
                                            today = df.parse(usageList.get(i).getDate());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        cal.setTime(today);
                                        dayOfMonth = cal.get(Calendar.DATE);
                                        month = mFormat.format(cal.getTime());
                                        findDate = df.format(cal.getTime());
                                    }
                                } else {
                                    // cal carries over from the previous iteration, so Calendar
                                    // handles month rollover; starting on the 30th of a 31-day
                                    // month gives days 30, 31, 1, 2, 3, with the month name
                                    // switching at day 1.
                                    cal.add(Calendar.DATE, 1);
                                    dayOfMonth = cal.get(Calendar.DATE);
                                    month = mFormat.format(cal.getTime());
                                    findDate = df.format(cal.getTime());
                                }
                                dayLabels[i] = dayOfMonth + " " + month;
                                isDataFound = 0;
                                // The first entry whose date matches findDate (case-insensitive
                                // text compare) wins; later duplicates for the same day are
                                // ignored.
                                for (int j = 0; j < usageList.size(); j++) {
                                    if (usageList.get(j).getDate().equalsIgnoreCase(findDate)) {
                                        isDataFound = 1;
                                        // Duration divided by 60; e.g. 90 plots as 1.5. max_value
                                        // tracks the tallest point for the y-axis.
                                        float value = (float) usageList.get(j).getDuration() / 60;
                                        values.add(new Entry(i, value));
                                        if (value > max_value) {
                                            max_value = value;
                                        }
                                        break;
                                    }
                                }
                                // Days without an entry plot as 0, so values always holds exactly
                                // five entries at x = 0 to 4.
                                if (isDataFound == 0) {
                                    values.add(new Entry(i, 0));
                                }

                            }
                            if (usageList.size() > 0) {


                                LineDataSet set1;
                                // Maps an x value back to its label by truncating to an index; the
                                // x-axis granularity of 1 and minimum of 0 keep requests within 0
                                // to 4.
                                IAxisValueFormatter formatter = new IAxisValueFormatter() {
                                    @Override
                                    public String getFormattedValue(float value, AxisBase axis) {

                                        return dayLabels[(int) value];
                                    }
                                };
                                set1 = new LineDataSet(values, "");
                                LineData data = new LineData(set1);
                                data.setDrawValues(false);
                                chart.setData(data);
                                chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                                chart.getAxisRight().setEnabled(false);
                                // The left axis starts at 0 with steps of 0.5.
                                chart.getAxisLeft().setGranularity(0.5f);
                                chart.getAxisLeft().setAxisMinimum(0.0f);
                                data.setValueFormatter(new MyValueFormatter());
                                // The axis top is the whole part of the peak plus one; e.g. a peak
                                // of 1.5 gives 2. When every day is 0, the top is fixed at 100.
                                if (max_value != 0) {
                                    chart.getAxisLeft().setAxisMaximum((int) max_value + 1);
                                } else {
                                    chart.getAxisLeft().setAxisMaximum(100);
                                }
                                // All touch, drag and zoom gestures are switched off so the chart
                                // is static.
                                chart.setTouchEnabled(false);
                                chart.setDragEnabled(false);
                                chart.setScaleEnabled(false);
                                chart.setScaleXEnabled(false);
                                chart.setScaleYEnabled(false);
                                chart.setPinchZoom(false);
                                chart.setDoubleTapToZoomEnabled(false);

                                set1.setHighlightEnabled(false);
                                // One orange RGB colour is used for the highlight, the line and
                                // the point circles.
                                set1.setHighLightColor(Color.rgb(255, 185, 90));
                                set1.setColor(Color.rgb(255, 185, 90));
                                set1.setCircleColor(Color.rgb(255, 185, 90));
                                set1.setLineWidth(1f);
                                set1.setCircleRadius(3f);
                                set1.setDrawCircleHole(false);
                                set1.setValueTextSize(9f);
                                set1.setDrawFilled(true);
                                set1.setFormLineWidth(1f);


                                chart.setDrawBorders(false);

                                chart.getXAxis().setLabelCount(5);
                                chart.getDescription().setEnabled(false);
                                chart.getLegend().setEnabled(false);
                                chart.setDrawGridBackground(true);


                                XAxis xAxis = chart.getXAxis();


                                xAxis.setValueFormatter(formatter);
                                xAxis.setDrawGridLines(false);

                                xAxis.setGranularity(1f);
                                xAxis.setLabelCount(5);
                                xAxis.setAvoidFirstLastClipping(true);
                                xAxis.setAxisMinimum(0f);
                                // Forces a redraw with the newly set data.
                                chart.invalidate();
                            }

                        } else if (response.body().getStatus() == 2) {
                            // Status 2 shows the server's message and then calls the base class's
                            // clearStorage.
                            Utility.showToast(response.body().getMessage(), MyAccountActivity.this);
                            clearStorage();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    // The alert is shown only if the network is down at failure time, but the
                    // spinner is hidden either way.
                    if (!Utility.isNetworkAvailable(MyAccountActivity.this)) {
                        showNetworkFailAlert();
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * Formats point values by truncating to an integer; e.g. 1.5 becomes "1".
     */
    public class MyValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
            return "" + (int) value;
        }
    }

}
