/*
 * Runs the home screen for a paid user. It inflates its layout into the base container, loads the
 * stored user and starts three requests at once: settings, home data and the more-apps list. The
 * package-detail request runs again on every resume. The home-data response drives the
 * watched-progress ring, a top card for the first video (its poster comes from a separate
 * thumbnail service) and two horizontal lists of seen and unseen videos. A status of 1 shows the
 * content. A status of 2 clears storage. An expired flag opens a dialog that marks the stored user
 * as expired and moves to HomeActivity.
 */
package com.valvorix.activities;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.adapters.MoreAppAdapter;
import com.valvorix.adapters.NextVideosAdapter;
import com.valvorix.adapters.SeenVideosAdapter;
import com.valvorix.models.HomeDataFreeResponse;
import com.valvorix.models.HomeDataPaidResponse;
import com.valvorix.models.MoreAppResponse;
import com.valvorix.models.PackageDetailResponse;
import com.valvorix.models.SettingsResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.VdoVideoThumbnail;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.CustomProgressBar;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plugs into BaseActivity through setLayoutView and initialization, and uses inherited views and
 * helpers such as lnrContainer, imgSerach, tvHeader, navigation, txtSuppportEmail and goNext.
 * initialization reads txtSeeAll and txtSeeNextAll, which only setLayoutView looks up, so
 * setLayoutView must have run first or those fields are null.
 */
public class HomePaidActivity extends BaseActivity {

    /**
     * Stays GONE until either a home-data response with status 1 or a successful thumbnail
     * response makes it visible.
     */
    private NestedScrollView mainLayput;
    /**
     * Ring that shows what share of all videos has been watched, with the watched count as its
     * value.
     */
    private CustomProgressBar progressVideo;
    private RelativeLayout rlPlay;
    private ImageView imgVideo;
    private ProgressBar progressCircle;
    private TextView videoName;
    /**
     * Resume bar for the first video in the home data; it is set directly and then animated up
     * from 0.
     */
    private ProgressBar progressBar;
    private TextView txtSeeAll;
    private RecyclerView recyclerview;
    private TextView txtVideoRatio;
    private TextView txtResume;
    private NextVideosAdapter nextVideosAdapter;
    /**
     * Signed-in user read from preferences under "user_data"; its user id and remember token go
     * with the home-data and package-detail requests.
     */
    private SignUpResponse.SignUpData data;
    private ImageView imgPlay;
    private LinearLayout lnrProgress;
    private RelativeLayout rlNextVideos;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is set exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private RecyclerView recyclerviewSeen;
    private RelativeLayout rlSeenVideos;
    private SeenVideosAdapter seenVideosAdapter;
    private TextView txtSeeNextAll;
    private AppCompatTextView txtMoreApps;
    private RecyclerView recyclerViewMoreApp;

    @Override
    public void setLayoutView() {

        // Inflates into the base activity's container instead of calling setContentView, so the
        // shared header and navigation stay around this content.
        LayoutInflater.from(this).inflate(R.layout.activity_home_paid, lnrContainer);

        progressVideo = findViewById(R.id.progressVideo);
        mainLayput = findViewById(R.id.mainLayput);
        // Hidden so that empty views are not shown before the server data arrives.
        mainLayput.setVisibility(View.GONE);
        rlPlay = findViewById(R.id.rlPlay);
        imgVideo = findViewById(R.id.imgVideo);
        progressCircle = findViewById(R.id.progressCircle);
        videoName = findViewById(R.id.videoName);
        progressBar = findViewById(R.id.progressBar);
        txtSeeAll = findViewById(R.id.txtSeeAll);
        recyclerview = findViewById(R.id.recyclerview);
        txtVideoRatio = findViewById(R.id.txtVideoRatio);
        txtResume = findViewById(R.id.txtResume);
        imgPlay = findViewById(R.id.imgPlay);
        lnrProgress = findViewById(R.id.lnrProgress);
        rlNextVideos = findViewById(R.id.rlNextVideos);
        recyclerviewSeen = findViewById(R.id.recyclerviewSeen);
        rlSeenVideos = findViewById(R.id.rlSeenVideos);

        txtSeeNextAll = findViewById(R.id.txtSeeNextAll);

        txtMoreApps = findViewById(R.id.txtMoreApp);
        recyclerViewMoreApp = findViewById(R.id.recyclerViewMoreApps);

        // Each list scrolls sideways; nested scrolling is turned off so vertical drags go to the
        // enclosing NestedScrollView.
        recyclerViewMoreApp.setHasFixedSize(true);
        recyclerViewMoreApp.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ViewCompat.setNestedScrollingEnabled(recyclerViewMoreApp, false);

        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(recyclerview, false);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerviewSeen.setHasFixedSize(true);
        recyclerviewSeen.setNestedScrollingEnabled(false);
        recyclerviewSeen.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ViewCompat.setNestedScrollingEnabled(recyclerviewSeen, false);

        // Must come before getHomeData, which reads the user id and token from this object.
        data = SharedPreferenceUtil.getUserData(HomePaidActivity.this, "user_data");

        // Orange ring on a white track over the background color.
        progressVideo.setProgressRingForegroundColor(getResources().getColor(R.color.primary_orange));
        progressVideo.setProgressRingBackgroundColor(getResources().getColor(R.color.white));
        progressVideo.setCenterBackgroundColor(getResources().getColor(R.color.bg_color));

        // The three requests are independent and may finish in any order; each callback touches
        // only its own views and stored values.
        getSettings();
        getHomeData();
        getMoreAppData();
    }

    @Override
    public void initialization() {
        // Resets the shared static Utility.globalID to 0 each time this screen initializes.
        Utility.globalID = 0;
        imgSerach.setVisibility(View.VISIBLE);
        imgSerach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, SearchActivity.class));
                goNext();
            }
        });
        tvHeader.setVisibility(View.VISIBLE);
        navigation.setVisibility(View.VISIBLE);
        // Both "see all" links open the same detail screen with isFrom set to "home".
        txtSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, SubjectDetailActivity.class);
                i.putExtra("isFrom", "home");
                startActivity(i);
                goNext();
            }
        });


        txtSeeNextAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, SubjectDetailActivity.class);
                i.putExtra("isFrom", "home");
                startActivity(i);
                goNext();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A second press inside the 2000 ms window finishes every activity in the task and ends
        // the process.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            System.exit(0);
        }

        // The first press arms the flag and shows the hint. Presses at 0 ms and 1500 ms exit;
        // presses at 0 ms and 2500 ms only re-arm the flag.
        this.doubleBackToExitPressedOnce = true;
        showInfoAlert("Double tap to exit");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * When offline, the method shows the network alert and sends no request. Otherwise it shows a
     * blocking progress indicator that each callback path hides again.
     */
    private void getHomeData() {
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(this);
            Call<HomeDataPaidResponse> call = WebServiceCaller.getClient().getHomeDataPaid(3, data.getUserId(), data.getRememberToken());
            call.enqueue(new Callback<HomeDataPaidResponse>() {
                @Override
                public void onResponse(Call<HomeDataPaidResponse> call, Response<HomeDataPaidResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        HomeDataPaidResponse result = response.body();

                        // Only status 1 fills the screen; the other branches handle a logout, an
                        // expiry and a generic error.
                        if (result.getStatus() == 1) {

                            mainLayput.setVisibility(View.VISIBLE);


                            // Skipping a total of 0 avoids dividing by zero, and the ring then
                            // keeps its previous state.
                            if (!(result.getData().getTotalVideos() == 0)
                            ) {
                                int perProgress = 0;
                                // Integer percent, truncated. For example, 12 watched of 40 gives
                                // 1200 / 40 = 30, and 7 of 30 gives 700 / 30 = 23.
                                perProgress = ((result.getData().getTotalWatched() * 100) / result.getData().getTotalVideos());
                                progressVideo.setProgress(true, perProgress, result.getData().getTotalWatched(), "");
                            }


                            // With any watched video, the progress row appears with a "resume"
                            // label and text such as "12/40 Videos Watched". Otherwise only the
                            // label changes to "play" and the row keeps its layout visibility.
                            if (result.getData().getTotalWatched() > 0) {
                                lnrProgress.setVisibility(View.VISIBLE);
                                txtResume.setText(getString(R.string.resume));
                                txtVideoRatio.setText(result.getData().getTotalWatched() + "/" + result.getData().getTotalVideos() + " Videos Watched");
                            } else {
                                txtResume.setText(R.string.play);
                            }
                            // Passes the whole video list as "videoData" with isFrom "HomePaid",
                            // then finishes this screen, so going back from the detail screen does
                            // not return here.
                            imgPlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    startActivity(new Intent(HomePaidActivity.this, SubjectDetailActivity.class)
                                            .putExtra("videoData", result.getData().getVideo()).putExtra("isFrom", "HomePaid"));
                                    finish();
                                    goNext();
                                }
                            });

                            // Handling Top Card Here
                            if (result.getData().getVideo().size() > 0) {

                                // The cast to int drops any fractional part of the pushed duration
                                // before the percent is worked out.
                                int startSeconds = (int) result.getData().getVideo().get(0).getPush_duration();
                                // Resume position of the first video as a whole percent,
                                // truncated. For example, 90 s pushed of a 600 s video gives 9000
                                // / 600 = 15. A video without a length gives 0.
                                int percentage = result.getData().getVideo().get(0).getDuration_seconds() > 0 ? (startSeconds * 100) / (int) result.getData().getVideo().get(0).getDuration_seconds() : 0;
                                progressBar.setProgress(percentage);

                                // The bar was just set to the final value, and the animation
                                // restarts it from 0, so the user sees it fill up.
                                animateProgress(percentage);

                                videoName.setText(result.getData().getVideo().get(0).getVideoname());
                                // The poster is looked up by the video's hashcode through the
                                // thumbnail service, and its spinner is shown while it loads.
                                getThumbnail(result.getData().getVideo().get(0).getHashcode(), imgVideo, progressCircle);

                                rlPlay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                            }


                            // Each section is visible only when its list has items, but both
                            // adapters are still set below even for empty lists.
                            if (result.getData().getUnseenVideos().size() > 0) {
                                rlNextVideos.setVisibility(View.VISIBLE);
                            } else {
                                rlNextVideos.setVisibility(View.GONE);
                            }

                            if (result.getData().getSeenVideos().size() > 0) {
                                rlSeenVideos.setVisibility(View.VISIBLE);
                            } else {
                                rlSeenVideos.setVisibility(View.GONE);
                            }

                            seenVideosAdapter = new SeenVideosAdapter(HomePaidActivity.this, result.getData().getSeenVideos());
                            recyclerviewSeen.setAdapter(seenVideosAdapter);


                            nextVideosAdapter = new NextVideosAdapter(HomePaidActivity.this, result.getData().getUnseenVideos());
                            recyclerview.setAdapter(nextVideosAdapter);

                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), HomePaidActivity.this);
                            clearStorage();
                        } else if (response.body().getIsExpired() == 1) {
                            showExpireDialog(response.body().getMessage());
                        } else {
                            showErrorAlert(response.body().getMessage());
                        }
                    } else {
                        Utility.hideProgress();
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<HomeDataPaidResponse> call, Throwable t) {
                    Utility.hideProgress();
                    if (!Utility.isNetworkAvailable(HomePaidActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * ObjectAnimator calls setProgress through the "progress" property, going from 0 to the target
     * in 1200 ms at a constant rate. The float is cast to int, so 15.0 becomes 15.
     */
    private void animateProgress(float percentage) {
        if (progressBar != null) {
            int startingProgress = 0;
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", startingProgress, (int) percentage);
            animation.setDuration(1200);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
        }
    }

    /**
     * When offline, the method reports the failure against the image view and makes no call. A
     * successful response also reveals the main layout, even if the home data has not arrived.
     */
    private void getThumbnail(String id, final ImageView thumbImg, final ProgressBar progressView) {
        if (!Utility.isNetworkAvailable(mActivity)) {
            Utility.showNetworkFailAlert(mActivity, thumbImg);
        } else {
            Call<VdoVideoThumbnail> call = WebServiceCaller.getThumbnail().getThumbnail(id);
            call.enqueue(new Callback<VdoVideoThumbnail>() {
                @Override
                public void onResponse(Call<VdoVideoThumbnail> call, Response<VdoVideoThumbnail> response) {
                    if (response.isSuccessful()) {
                        mainLayput.setVisibility(View.VISIBLE);
                        VdoVideoThumbnail result = response.body();
                        if (result != null) {

                            if (result.getPosters() != null) {
                                if (result.getPosters().size() > 0) {
                                    String pPosterUrl = "";

                                    // Uses the first of the first three posters whose URL is
                                    // neither null nor empty; the size checks keep each index
                                    // inside the list.
                                    if (result.getPosters().get(0).getUrl() != null && !result.getPosters().get(0).getUrl().equalsIgnoreCase("")) {
                                        pPosterUrl = result.getPosters().get(0).getUrl();
                                    } else if (result.getPosters().size() > 1 && result.getPosters().get(1).getUrl() != null && !result.getPosters().get(1).getUrl().equalsIgnoreCase("")) {
                                        pPosterUrl = result.getPosters().get(1).getUrl();
                                    } else if (result.getPosters().size() > 2 && result.getPosters().get(2).getUrl() != null && !result.getPosters().get(2).getUrl().equalsIgnoreCase("")) {
                                        pPosterUrl = result.getPosters().get(2).getUrl();
                                    }

                                    // Loads with placeholder1 as the placeholder. The spinner is
                                    // shown on start and hidden on failure, completion or
                                    // cancellation, so it never stays up after a load ends.
                                    ImageLoader.getInstance().displayImage(pPosterUrl, thumbImg, Utility.getDisplayOption(R.drawable.placeholder1), new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {
                                            progressView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                                            progressView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                            progressView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {
                                            progressView.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<VdoVideoThumbnail> call, Throwable t) {
                    if (!Utility.isNetworkAvailable(mActivity)) {
                        Utility.showNetworkFailAlert(mActivity, thumbImg);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including the first display, so package texts
        // and the support email are refreshed each time.
        super.onResume();
        getPackageDetails();
    }

    private void getPackageDetails() {
        if (Utility.isNetworkAvailable(this)) {
            // Rereads the user from preferences so that an id or token saved since setLayoutView
            // is used.
            data = SharedPreferenceUtil.getUserData(HomePaidActivity.this, "user_data");
            Call<PackageDetailResponse> call = WebServiceCaller.getClient().getPackageDetail(3, data.getUserId(), data.getRememberToken());
            call.enqueue(new Callback<PackageDetailResponse>() {
                @Override
                public void onResponse(Call<PackageDetailResponse> call, Response<PackageDetailResponse> response) {
                    if (response.isSuccessful()) {
                        PackageDetailResponse result = response.body();
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                // Only the first entry of the returned list is used.
                                HomeDataFreeResponse.HomeDataFreeData.App app = result.getData().get(0);
                                // Each package text is cached in shared preferences under its own
                                // key; a later successful call overwrites them.
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SUPPORT_EMAIL, app.getSupportEmail());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_ASK_QUERY_EMAIL, app.getAskQueryEmail());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SHARE_TEXT, app.getSharetext());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PAYMENT_MESSAGE, app.getPaymentmsg());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_EMAIL_SUBJECT, app.getEmailsubject());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_MCQ_HEADER, app.getMcqheader());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT1, app.getPackagecontent1());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT2, app.getPackagecontent2());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT3, app.getPackagecontent3());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT4, app.getPackagecontent4());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT5, app.getPackagecontent5());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT6, app.getPackagecontent6());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_FACULTY_NAME, app.getFacultyName());

                                // Also shows the support email in the base activity's text view.
                                HomePaidActivity.this.txtSuppportEmail.setText(app.getSupportEmail());
                            }
                        }
                    }
                }


                @Override
                public void onFailure(Call<PackageDetailResponse> call, Throwable t) {
                }
            });
        }
    }

    private void showExpireDialog(String message) {
        AlertDialog alert11;
        // From Lollipop onward the dialog uses the light Material alert theme; older versions use
        // the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert11 = new AlertDialog.Builder(
                    HomePaidActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert).create();
        } else {
            alert11 = new AlertDialog.Builder(HomePaidActivity.this).create();
        }

        // Back presses and outside taps are ignored, so only OK closes the dialog.
        alert11.setCancelable(false);
        alert11.setCanceledOnTouchOutside(false);
        alert11.setMessage(message);
        alert11.setTitle("Package expire");
        // An effectively final copy that the anonymous listener can capture to dismiss the dialog.
        AlertDialog finalAlert = alert11;
        alert11.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finalAlert.dismiss();

                // Sets the user's type to 0 and userExpire to 1, saves the user under "user_data"
                // and stores KEY_IS_EXPIRE as 1. It then opens HomeActivity and finishes this
                // screen.
                SignUpResponse.SignUpData mUser = SharedPreferenceUtil.getUserData(HomePaidActivity.this, SharedPreferenceUtil.KEY_USER_DATA);
                mUser.setType(0);
                mUser.setUserExpire(1);
                SharedPreferenceUtil.setUserData(HomePaidActivity.this, "user_data", mUser);
                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, 1);

                Intent intent = new Intent(HomePaidActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alert11.show();
    }

    /**
     * The label and the list appear only for a successful response with status 1 and a non-empty
     * list. Every other outcome, including being offline or a failed call, hides both.
     */
    private void getMoreAppData() {
        if (Utility.isNetworkAvailable(this)) {
            WebServiceCaller.getClient().getMoreAppData(3).enqueue(new Callback<MoreAppResponse>() {
                @Override
                public void onResponse(Call<MoreAppResponse> call, Response<MoreAppResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().status == 1) {
                            if (response.body().arrayList != null && !response.body().arrayList.isEmpty()) {
                                txtMoreApps.setVisibility(View.VISIBLE);
                                recyclerViewMoreApp.setVisibility(View.VISIBLE);
                                recyclerViewMoreApp.setAdapter(new MoreAppAdapter(HomePaidActivity.this, response.body().arrayList));
                            } else {
                                txtMoreApps.setVisibility(View.GONE);
                                recyclerViewMoreApp.setVisibility(View.GONE);
                            }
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

    /**
     * On status 1, stores the maximum video download count under "video_count" and the AWS
     * settings under "aws_data". Failures only print the stack trace, and when offline no request
     * is made.
     */
    private void getSettings() {
        if (Utility.isNetworkAvailable(HomePaidActivity.this)) {
            Call<SettingsResponse> call = WebServiceCaller.getClient().getSettings(3);
            call.enqueue(new Callback<SettingsResponse>() {
                @Override
                public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                    if (response.isSuccessful()) {
                        SettingsResponse result = response.body();
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                SharedPreferenceUtil.putValue("video_count", result.getData().getMax_video_download_count());
                                SharedPreferenceUtil.setAWSData(HomePaidActivity.this, "aws_data", response.body().getData().awsDataModel);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SettingsResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }
}
