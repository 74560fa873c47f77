/*
 * Builds the home screen and fills it from three network calls. setLayoutView inflates the layout,
 * keeps the main content hidden, and starts the home-data and more-apps requests.
 * getPackageDetails runs on every resume and only writes values into shared preferences. A Timer
 * ticks in the background and posts a runnable to a Handler, which moves the banner pager back and
 * forth. That runnable reads NUM_PAGES, which stays 0 until the home-data response sets it. The
 * timer is cancelled in onDestroy, and pressing back twice within two seconds exits the app.
 */
package com.valvorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.adapters.BannerPagerAdapter;
import com.valvorix.adapters.DemoVideosAdapter;
import com.valvorix.adapters.MoreAppAdapter;
import com.valvorix.models.HomeDataFreeResponse;
import com.valvorix.models.MoreAppResponse;
import com.valvorix.models.PackageDetailResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.CircleIndicator;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen is laid out in setLayoutView and wired in initialization, both overriding
 * BaseActivity. It also uses header, navigation and alert helpers inherited from BaseActivity.
 */
public class HomeActivity extends BaseActivity {


    View view;
    private ViewPager viewpagerBaner;
    private TextView txtSeeAll, txtSubjectName, txtDrName, txtPrice, txtKnowMore;
    private RecyclerView recyclerview;
    private LinearLayout llBottombanner;
    private ImageView imgSubjects;
    private Activity mActivity = this;
    /**
     * Holds the banner count from the latest successful home-data response and stays 0 before
     * that. The autoscroll runnable compares currentPage against NUM_PAGES - 1 to decide when to
     * turn around.
     */
    private int NUM_PAGES;
    private DemoVideosAdapter demoVideoAdapter;
    private CircleIndicator circleIndicator;
    /**
     * Holds the index the next autoscroll tick will show. Each tick moves it one step after it is
     * used, because of the post-increment or post-decrement.
     */
    private int currentPage = 0;
    private Timer timer;
    /**
     * Sets the autoscroll direction: true moves toward the last banner, false moves back toward
     * the first.
     */
    private boolean fromStart = true;
    private NestedScrollView main_content;
    /**
     * Stays true for two seconds after a back press, so a second press in that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private CardView cardView;
    /**
     * Holds the signed-in user loaded from preferences under "user_data". Its user id and remember
     * token go with the home and package requests, so it must be set before getHomeData runs.
     */
    private SignUpResponse.SignUpData data;
    private AppCompatTextView txtMoreApps;
    private RecyclerView recyclerViewMoreApp;

    @Override
    public void setLayoutView() {
        // Because a root is passed, the inflated layout is attached to the container from
        // BaseActivity. That is why the findViewById calls below can find its views.
        view = LayoutInflater.from(this).inflate(R.layout.activity_home, lnrContainer);
        main_content = findViewById(R.id.main_content);
        // Stays hidden until a home-data response arrives with status 1, so no empty layout shows
        // while loading or after an error.
        main_content.setVisibility(View.GONE);
        viewpagerBaner = findViewById(R.id.viewpagerBaner);
        txtSeeAll = findViewById(R.id.txtSeeAll);
        recyclerview = findViewById(R.id.recyclerview);
        llBottombanner = findViewById(R.id.llBottombanner);
        imgSubjects = findViewById(R.id.imgSubjects);
        txtSubjectName = findViewById(R.id.txtSubjectName);
        txtDrName = findViewById(R.id.txtDrName);
        txtPrice = findViewById(R.id.txtPrice);
        txtKnowMore = findViewById(R.id.txtKnowMore);
        circleIndicator = findViewById(R.id.circle_indicator);
        cardView = findViewById(R.id.cardPrice);
        // Nested scrolling is turned off so the outer NestedScrollView handles vertical scrolling
        // while this horizontal list only scrolls sideways.
        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(recyclerview, false);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Loaded before getHomeData below, because that call reads the user id and token from this
        // field.
        data = SharedPreferenceUtil.getUserData(this, "user_data");

        txtMoreApps = findViewById(R.id.txtMoreApp);
        recyclerViewMoreApp = findViewById(R.id.recyclerViewMoreApps);
        recyclerViewMoreApp.setHasFixedSize(true);
        recyclerViewMoreApp.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ViewCompat.setNestedScrollingEnabled(recyclerViewMoreApp, false);
        // Both requests are enqueued, not run in place, so their views fill in later from the
        // callbacks, in whatever order the responses come.
        getHomeData();
        getMoreAppData();
        // The Timer task runs on its own thread, so it posts Update to this Handler rather than
        // touching the ViewPager directly.
        final Handler handler = new Handler();
        // Moves the banner pager back and forth between the first and last page
        final Runnable Update = new Runnable() {
            public void run() {
                // With NUM_PAGES 3, the ticks show pages 0, 1, 2, 1, 0, 1, 2 and so on. Page 2
                // equals NUM_PAGES - 1 and turns the direction back, and page 0 turns it forward
                // again.
                if (currentPage == NUM_PAGES - 1) {
                    fromStart = false;
                } else if (currentPage == 0) {
                    fromStart = true;
                }
                if (fromStart) {
                    viewpagerBaner.setCurrentItem(currentPage++, true);
                } else {
                    viewpagerBaner.setCurrentItem(currentPage--, true);
                }
            }
        };
        // The first tick comes after 3000 ms, then one every 8000 ms measured from the end of the
        // previous run. onDestroy cancels it.
        timer = new Timer();  // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 8000);

    }

    @Override
    public void initialization() {
        Utility.globalID = 0;
        imgSerach.setVisibility(View.GONE);
        tvHeader.setVisibility(View.VISIBLE);
        navigation.setVisibility(View.VISIBLE);
        // See All opens the subject list tagged with isFrom "home" and finishes this screen, so
        // going back from there does not return to this instance.
        txtSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SubjectDetailActivity.class);
                intent.putExtra("isFrom", "home");
                startActivity(intent);
                finish();
                goNext();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops new ticks from posting pager changes once the activity is
        // destroyed.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }

    }

    @Override
    public void onBackPressed() {
        // On the second press inside the window, every activity in the task is finished and the
        // process is ended.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            System.exit(0);
        }
        doubleBackToExitPressedOnce = true;
        showInfoAlert("Double tap to exit");
        // After 2000 ms the flag clears, so a later single press only shows the alert again.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    private void getHomeData() {
        // Without a connection no request is sent, and main_content stays hidden.
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(this);
            // The progress shown just above is hidden in every callback branch, both success and
            // failure.
            WebServiceCaller.getClient().getHomeDataFree(3, data.getUserId(), data.getRememberToken()).enqueue(new Callback<HomeDataFreeResponse>() {
                @Override
                public void onResponse(Call<HomeDataFreeResponse> call, Response<HomeDataFreeResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        HomeDataFreeResponse res = response.body();
                        // Status 1 fills the screen. Status 2 shows the server message and calls
                        // clearStorage. Any other status shows the message as an error alert.
                        if (res.getStatus() == 1) {
                            main_content.setVisibility(View.VISIBLE);
                            // This sets the banner count that the autoscroll runnable reads, and
                            // the pager is hidden when there are no banners.
                            NUM_PAGES = res.getData().getBanners().size();
                            if (NUM_PAGES > 0) {
                                viewpagerBaner.setVisibility(View.VISIBLE);
                            } else {
                                viewpagerBaner.setVisibility(View.GONE);
                            }
                            // The adapter is set even for an empty list. The indicator is bound
                            // only after the pager has its adapter.
                            BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(mActivity, res.getData().getBanners());
                            viewpagerBaner.setAdapter(bannerPagerAdapter);
                            circleIndicator.setViewPager(viewpagerBaner);
                            demoVideoAdapter = new DemoVideosAdapter(HomeActivity.this, res.getData().getVideos());
                            recyclerview.setAdapter(demoVideoAdapter);

                            if (res.getData().getApp() != null && res.getData().getApp().size() > 0) {
                                // Only the first app entry is used. This local data shadows the
                                // user-data field for the rest of the block and inside the click
                                // listener.
                                final HomeDataFreeResponse.HomeDataFreeData.App data = res.getData().getApp().get(0);
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SUPPORT_EMAIL, data.getSupportEmail());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_ASK_QUERY_EMAIL, data.getAskQueryEmail());
                                txtSuppportEmail.setText(data.getSupportEmail());
                                txtSubjectName.setText(data.getAppname());
                                tvHeader.setText(data.getAppname() + " By " + data.getFacultyName());
                                txtDrName.setText(data.getFacultyName());

                                // A promo applies only when it exists and has a non-empty code
                                // name. Otherwise the plain price is shown.
                                if (data.promoCodeModel != null && !TextUtils.isEmpty(data.promoCodeModel.getCodeName()) ) {
                                    String str = "";
                                    float price = data.getPrice();
                                    // The original price is wrapped in strike tags so that
                                    // Html.fromHtml renders it struck through before the
                                    // discounted price.
                                    str = "Rs. <strike>" + data.getPrice() + "</strike>" + "   ";
                                    // Discount type 1 subtracts a fixed amount, and any other type
                                    // is treated as a percentage. With price 500: type 1 with
                                    // value 50 gives 450, and value 20 as a percentage gives 20 *
                                    // 500 / 100 = 100 off, so 400.
                                    if (data.promoCodeModel.getDiscountType() == 1) {
                                        float price1 = data.getPrice() - data.promoCodeModel.getDiscountValue();
                                        // The pattern "##.##" prints at most two decimals and
                                        // drops trailing zeros, so 449.5 shows as "449.5" and
                                        // 400.0 as "400".
                                        DecimalFormat df = new DecimalFormat("##.##");
                                        str = str + "   " + df.format(price1);
                                        txtPrice.setText(Html.fromHtml(str));
                                    } else {
                                        float disValue = data.promoCodeModel.getDiscountValue() * price / 100;
                                        float priceDis = data.getPrice() - disValue;
                                        DecimalFormat df = new DecimalFormat("##.##");
                                        str = str + "   " + df.format(priceDis);
                                        txtPrice.setText(Html.fromHtml(str));
                                    }

                                } else {
                                    txtPrice.setText("Rs. " + data.getPrice() + " only");
                                }
                                // Opening the package screen passes the app entry, its promo
                                // (possibly null) and FROM 2, then finishes this screen.
                                cardView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(HomeActivity.this, PackageDetailActivity.class);
                                        intent.putExtra("PDATA", data);
                                        intent.putExtra("promoCode", data.promoCodeModel);
                                        intent.putExtra("FROM", 2);
                                        startActivity(intent);
                                        finish();
                                        goNext();
                                    }
                                });
                            }
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), HomeActivity.this);
                            clearStorage();
                        } else {
                            showErrorAlert(response.body().getMessage());
                        }
                    } else {
                        // A non-2xx HTTP response shows the HTTP status message, not a server
                        // message.
                        Utility.hideProgress();
                        showErrorAlert(response.message());
                    }

                }

                @Override
                public void onFailure(Call<HomeDataFreeResponse> call, Throwable t) {
                    Utility.hideProgress();
                    // Connectivity is checked again to choose between the network alert and the
                    // exception's message.
                    if (!Utility.isNetworkAvailable(HomeActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so the stored package values are refreshed
        // each time.
        getPackageDetails();
    }


    /**
     * Runs silently, with no progress indicator and nothing done on failure. It reloads user data
     * from preferences before building the request.
     */
    private void getPackageDetails() {
        if (Utility.isNetworkAvailable(this)) {
            data = SharedPreferenceUtil.getUserData(this, "user_data");
            WebServiceCaller.getClient().getPackageDetail(3, data.getUserId(),
                    data.getRememberToken())
                    .enqueue(new Callback<PackageDetailResponse>() {
                        @Override
                        public void onResponse(Call<PackageDetailResponse> call, Response<PackageDetailResponse> response) {

                            if (response.isSuccessful()) {
                                PackageDetailResponse response1 = response.body();
                                if (response1 != null && response1.getStatus() == 1) {
                                    // Only the first package entry is read. Its texts and emails
                                    // are written to preferences, and no view on this screen is
                                    // updated.
                                    HomeDataFreeResponse.HomeDataFreeData.App data = response1.getData().get(0);
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SUPPORT_EMAIL, data.getSupportEmail());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_ASK_QUERY_EMAIL, data.getAskQueryEmail());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SHARE_TEXT, data.getSharetext());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PAYMENT_MESSAGE, data.getPaymentmsg());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_EMAIL_SUBJECT, data.getEmailsubject());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_MCQ_HEADER, data.getMcqheader());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT1, data.getPackagecontent1());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT2, data.getPackagecontent2());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT3, data.getPackagecontent3());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT4, data.getPackagecontent4());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT5, data.getPackagecontent5());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT6, data.getPackagecontent6());
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_FACULTY_NAME, data.getFacultyName());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<PackageDetailResponse> call, Throwable t) {

                        }
                    });
        }
    }

    /**
     * The More Apps header and list are shown only for status 1 with a non-empty list. Every other
     * outcome hides both, including no network, a bad status, an empty or null list, and a failed
     * call.
     */
    private void getMoreAppData() {
        if (Utility.isNetworkAvailable(this)) {
            WebServiceCaller
                    .getClient()
                    .getMoreAppData(3)
                    .enqueue(new Callback<MoreAppResponse>() {
                        @Override
                        public void onResponse(Call<MoreAppResponse> call, Response<MoreAppResponse> response) {
                            if (response.isSuccessful() && response.body().status == 1) {
                                if (response.body().arrayList != null && !response.body().arrayList.isEmpty()) {
                                    txtMoreApps.setVisibility(View.VISIBLE);
                                    recyclerViewMoreApp.setVisibility(View.VISIBLE);
                                    recyclerViewMoreApp.setAdapter((new MoreAppAdapter(HomeActivity.this, response.body().arrayList)));
                                } else {
                                    txtMoreApps.setVisibility(View.GONE);
                                    recyclerViewMoreApp.setVisibility(View.GONE);
                                }
                            } else {
                                txtMoreApps.setVisibility(View.GONE);
                                recyclerViewMoreApp.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<MoreAppResponse> call, Throwable t) {
                            txtMoreApps.setVisibility(View.GONE);
                            recyclerViewMoreApp.setVisibility(View.GONE);
                        }
                    });

        } else {
            txtMoreApps.setVisibility(View.GONE);
            recyclerViewMoreApp.setVisibility(View.GONE);
        }

    }
}
