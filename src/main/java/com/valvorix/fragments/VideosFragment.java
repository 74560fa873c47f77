/*
 * Shows a server-fetched list of videos grouped by category, lets the user jump to a category from
 * a popup, and starts, tracks and cancels offline downloads. getVideoList fetches the categories.
 * VideoFilterAsyncTask flattens them off the main thread into one row list, each category header
 * followed by its videos, stores them in the database and merges saved download states;
 * onPostExecute then installs the rows in a shared static adapter. A download passes through
 * onDownloadClick, getOtp, getOptions and downloadSelectedOptions to the download manager. The
 * manager's callbacks update rows found by hashcode and the downloaded-videos table, and they
 * arrive only between onStart and onStop.
 */
package com.valvorix.fragments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.valvorix.R;
import com.valvorix.activities.DownloadedVideosActivity;
import com.valvorix.activities.LoginActivity;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.adapters.CategoriesAdapter;
import com.valvorix.adapters.VideoListAdapter;
import com.valvorix.customviews.LinearLayoutManagerWithSmoothScroller;
import com.valvorix.database.DBHelper;
import com.valvorix.models.Category;
import com.valvorix.models.CategoryListResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.models.VdoCipherNewResponse;
import com.valvorix.models.Video;
import com.valvorix.models.VideoListResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.service.VideoDownloadService;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;
import com.valvorix.utils.VdoUtils;
import com.vdocipher.aegis.media.ErrorDescription;
import com.vdocipher.aegis.offline.DownloadOptions;
import com.vdocipher.aegis.offline.DownloadRequest;
import com.vdocipher.aegis.offline.DownloadSelections;
import com.vdocipher.aegis.offline.DownloadStatus;
import com.vdocipher.aegis.offline.OptionsDownloader;
import com.vdocipher.aegis.offline.VdoDownloadManager;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be a SubjectDetailActivity: onAttach casts the context to it, and most network,
 * progress and dialog helpers are called on that activity.
 */
public class VideosFragment extends Fragment implements VdoDownloadManager.EventListener {


    /**
     * Static, so newInstance sets it for every instance; onViewCreated reads it together with
     * vData to decide whether to open a video at once.
     */
    private static boolean isSearch;
    /**
     * The video opened when isSearch holds; onViewCreated marks it seen locally with setIs_seen(1)
     * and reports it through getIsSeen.
     */
    private static Video vData;
    LinearLayoutManagerWithSmoothScroller layoutManager;
    RecyclerView.SmoothScroller smoothScroller;
    PopupWindow pw;
    private SubjectDetailActivity mActivity;
    private Call<VdoCipherNewResponse> callGetVDoData;
    private RecyclerView recyclerVideos;
    private TextView tvNotAvailable;
    private ProgressBar pb;
    private View first;
    /**
     * Nothing in this class changes it, so the pageNo == 1 checks always pass and an empty result
     * scrolls the list back to the top.
     */
    private int pageNo = 1;
    private SignUpResponse.SignUpData userdata;
    private Context mContext;
    /**
     * Updated only by checkSession: true on status 1, false on status 2; other replies and
     * failures leave it as it was.
     */
    public boolean isLoggedIn = true;
    private DBHelper dbHelper;
    /**
     * Static, so the adapter built most recently by any instance is the one that mMessageReceiver
     * rebinds.
     */
    public static VideoListAdapter adapter;
    /**
     * Flat row list: each category gives a header row (layoutType 0) followed by its videos
     * (layoutType 1, index counted from 1). The download callbacks find rows here by hashcode and
     * notify the adapter at the same index, so both must come from the same list.
     */
    public ArrayList<Video> videoArrayList = new ArrayList<>();
    /**
     * Becomes true once a non-empty list has been shown; after that an empty result keeps the list
     * visible instead of showing tvNotAvailable.
     */
    boolean isVideoAvailable = false;
    /**
     * One entry per category in row order, fed to the filter popup's adapter.
     */
    ArrayList<CategoryListResponse.CategoryData> catList = new ArrayList<>();
    private static final String TAG = "VideoDownload";
    private VdoDownloadManager vdoDownloadManager;

    /**
     * The arguments go into static fields rather than the fragment's arguments bundle, so they are
     * shared by every instance and the latest call wins.
     */
    public static VideosFragment newInstance(boolean isSearch, Video vData1) {

        VideosFragment fragment = new VideosFragment();
        VideosFragment.isSearch = isSearch;
        vData = vData1;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is already set here because onAttach runs before onCreate; mContext is later
        // cast back to SubjectDetailActivity for progress and alerts.
        mContext = getActivity();
    }

    /**
     * Asks the server whether the session named by user id and remember token is still valid, and
     * passes the constant 3 as it stands.
     */
    public void checkSession() {

        if (!Utility.isNetworkAvailable(mActivity)) {

            mActivity.showNetworkFailAlert();
        } else {
            Call<SuccessResponse> call = WebServiceCaller.
                    getClient().checkSession(userdata.getUserId(), userdata.getRememberToken(), 3);
            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(@NotNull Call<SuccessResponse> call,
                                       @NotNull Response<SuccessResponse> response) {

                    if (response.isSuccessful()) {

                        // Status 1 keeps the session; status 2 shows the server message and has
                        // the activity clear stored data. Any other status, an unsuccessful HTTP
                        // reply or a failure changes nothing.
                        if (response.body().getStatus() == 1) {

                            isLoggedIn = true;

                        } else if (response.body().getStatus() == 2) {

                            isLoggedIn = false;
                            Utility.showToast(response.body().getMessage(), mActivity);
                            mActivity.clearStorage();
                        }
                    }
                }

                @Override
                public void onFailure(@NotNull Call<SuccessResponse> call, @NotNull Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three content views start hidden; getVideoList shows the progress bar, and the async
        // task later reveals the list or the empty-state text.
        recyclerVideos = view.findViewById(R.id.recyclerVideos);
        tvNotAvailable = view.findViewById(R.id.tvNotAvailable);
        pb = view.findViewById(R.id.pb);

        first = view.findViewById(R.id.first);
        pb.setVisibility(View.GONE);
        tvNotAvailable.setVisibility(View.GONE);
        recyclerVideos.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManagerWithSmoothScroller(mActivity);
        recyclerVideos.setLayoutManager(layoutManager);
        recyclerVideos.setHasFixedSize(true);

        dbHelper = DBHelper.getInstance(mActivity);

        // Snapping to start makes onCategoryClick bring the chosen category header to the top of
        // the list, rather than only into view.
        smoothScroller = new LinearSmoothScroller(mActivity) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };


        getVideoList();

        // && binds tighter than ||, so this reads isSearch && ((vData not null and getIsFree() is
        // 0) || (userdata not null and getType() is 1)). For example, a search result with
        // getIsFree() 1 opens only for a type-1 user.
        if (isSearch && (vData != null && vData.getIsFree() == 0 || userdata != null && userdata.getType() == 1)) {

            // The session check runs alongside playback; its result does not gate the getOtp call
            // below.
            checkSession();

            mActivity.getOtp(vData.getHashcode(), vData.getVideoname(),
                    vData.getCategoryname(), vData.getVideoId(), vData.getPush_duration(), 0, vData.getIsFree());
            // The local flag is set at once, so the row can show the video as seen without waiting
            // for getIsSeen's reply.
            vData.setIs_seen(1);
            getIsSeen(vData.getVideoId());

        }
        recyclerVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    @Override
    public void onAttach(Context context) {

        // The cast ties this fragment to SubjectDetailActivity; any other host throws
        // ClassCastException. onAttach runs before onCreate and onViewCreated, and both rely on
        // mActivity and userdata.
        if (context != null) {

            mActivity = ((SubjectDetailActivity) context);
            userdata = SharedPreferenceUtil.getUserData(context,
                    SharedPreferenceUtil.KEY_USER_DATA);

        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reports the opened video through the getDuration call. Only a status-2 reply is acted on,
     * and it signs the user out; every other outcome leaves state as it is.
     */
    public void getIsSeen(Integer videoId) {
        if (!Utility.isNetworkAvailable(mActivity)) {
            mActivity.showNetworkFailAlert();
        } else {
            Call<SuccessResponse> call = WebServiceCaller.
                    getClient().getDuration(userdata.getUserId(), videoId, userdata.getRememberToken(),
                    3);
            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(@NotNull Call<SuccessResponse> call,
                                       @NotNull Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {

                        // Sign-out order: clear the database, the saved session and the Facebook
                        // login, then start LoginActivity in a fresh task and finish every
                        // activity in this task, so Back cannot return to signed-in screens.
                        if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), mActivity);
                            DBHelper.getInstance(mActivity).clearAllData();
                            SharedPreferenceUtil.clearSession(mActivity);
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            mActivity.finishAffinity();
                            mActivity.finish();
                        }

                    }
                }

                @Override
                public void onFailure(@NotNull Call<SuccessResponse> call, @NotNull Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    // To Get the Video List
    private void getVideoList() {

        if (!Utility.isNetworkAvailable(mActivity)) {

            mActivity.showNetworkFailAlert();
        } else {

            // Hidden again in both onResponse and onFailure, whichever way the call ends.
            pb.setVisibility(View.VISIBLE);

            Call<VideoListResponse> call = WebServiceCaller.getClient().getVideoList(3,
                    userdata.getUserId(), userdata.getRememberToken());
            call.enqueue(new Callback<VideoListResponse>() {
                @Override
                public void onResponse(@NotNull Call<VideoListResponse> call,
                                       @NotNull Response<VideoListResponse> response) {

                    pb.setVisibility(View.GONE);

                    if (response.isSuccessful()) {
                        // On status 1 the fetch time is saved in milliseconds under
                        // LAST_VIDEO_CALLED_DATE. A null or empty category list starts no task, so
                        // the list and the empty-state text both stay hidden.
                        if (response.body().getStatus() == 1) {

                            Long tsLong = System.currentTimeMillis();
                            SharedPreferenceUtil.putValue(Utility.LAST_VIDEO_CALLED_DATE, tsLong.longValue());
                            ArrayList<Category> list = response.body().getData().getCategories();

                            if (list != null && !list.isEmpty()) {
                                VideoFilterAsyncTask videoFilterAsyncTask = new VideoFilterAsyncTask(list);
                                videoFilterAsyncTask.execute();
                            }
                        } else if (response.body().getStatus() == 2) {

                            // Status 2 means the server ended the session, and the activity clears
                            // stored data; any other status shows the server's message in an error
                            // dialog.
                            Utility.showToast(response.body().getMessage(), mActivity);
                            mActivity.clearStorage();
                        } else {

                            mActivity.showErrorAlert(response.body().getMessage());
                        }
                    } else {

                        mActivity.showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(@NotNull Call<VideoListResponse> call, @NotNull Throwable t) {
                    t.printStackTrace();
                    pb.setVisibility(View.GONE);

                    // Rechecks the network to tell a lost connection from other failures; other
                    // failures show the stack trace and the message in an error dialog.
                    if (!Utility.isNetworkAvailable(mActivity)) {

                        mActivity.showNetworkFailAlert();
                    } else {
                        mActivity.showErrorAlert(Arrays.toString(t.getStackTrace())
                                + "message>>" + t.getMessage());
                    }
                }
            });
        }
    }

    // Bind Data with Video List
    private void setUpVideoListData(ArrayList<Category> list) {

        // Builds the same header-then-videos rows as VideoFilterAsyncTask, but on the calling
        // thread, and appends to videoArrayList and catList rather than replacing them.
        if (list != null && !list.isEmpty()) {

            for (Category categoryData : list) {

                catList.add(new CategoryListResponse().new CategoryData(categoryData.
                        getCategoryId(), categoryData.getCategoryname()));

                Video videoHelper = new Video();
                videoHelper.layoutType = 0;
                videoHelper.setCategoryname(categoryData.getCategoryname());
                videoHelper.setCategoryId(categoryData.getCategoryId());
                videoHelper.setCategoryDescription(categoryData.getCategoryDescription());

                videoArrayList.add(videoHelper);

                // Example: a category with two videos adds a header row, then two video rows with
                // index 1 and 2.
                for (int j = 0; j < categoryData.getVideos().size(); j++) {

                    Video vlist = categoryData.getVideos().get(j);
                    vlist.layoutType = 1;
                    vlist.index = (j + 1);
                    videoArrayList.add(vlist);

                }
            }
            if (videoArrayList != null && !videoArrayList.isEmpty()) {

                adapter = new VideoListAdapter(mActivity, videoArrayList, this);
                recyclerVideos.setAdapter(adapter);

                Long tsLong = System.currentTimeMillis();
                // A database failure here is only printed; the list is still shown.
                try {
                    dbHelper.insertVideos(list, tsLong);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                first.setVisibility(View.VISIBLE);
                recyclerVideos.setVisibility(View.VISIBLE);
                tvNotAvailable.setVisibility(View.GONE);
                isVideoAvailable = true;
            } else {

                if (!isVideoAvailable) {
                    recyclerVideos.setVisibility(View.GONE);
                    tvNotAvailable.setVisibility(View.VISIBLE);
                } else {

                    first.setVisibility(View.VISIBLE);
                    recyclerVideos.setVisibility(View.VISIBLE);
                    tvNotAvailable.setVisibility(View.GONE);
                }

                if (pageNo == 1) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }

            }
        }
    }

    public void showFilterPopUp(Toolbar toolbar) {

        // Without an attached activity nothing is shown. A popup that is already open is dismissed
        // before a new one replaces pw.
        if (mActivity == null) {
            return;
        } else if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) mActivity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_category_filter, null, false);

        // Creating the PopupWindow
        pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The y offset is toolbar height plus status bar height, so the full-screen popup starts
        // just below the toolbar; a 56-px toolbar and a 24-px status bar place it at y = 80.
        pw.showAtLocation(layout, Gravity.NO_GRAVITY, 0, toolbar.getHeight() + Utility.getStatusBarHeight(mActivity));
        pw.setFocusable(true);

        // The adapter receives catList as it is now; a later fetch assigns a new list to catList,
        // and this popup keeps the old one.
        CategoriesAdapter adapter = new CategoriesAdapter(mActivity, catList, this, 1);
        RecyclerView recyclerCategories = pw.getContentView().findViewById(R.id.recyclerCategories);
        recyclerCategories.setLayoutManager(Utility.getLayoutManager(mActivity));
        recyclerCategories.setAdapter(adapter);

        pw.setOutsideTouchable(true);
        // Every dismissal, including the one made in onCategoryClick, asks the activity to resume
        // playback through playAgaing.
        pw.setOnDismissListener(() -> {

            if (mActivity != null) {
                mActivity.playAgaing();
            }
        });

    }


    public void onCategoryClick(CategoryListResponse.CategoryData data, int position) {

        // Acts only while the popup is showing, and dismisses it before scrolling.
        if (pw != null && pw.isShowing()) {

            pw.dismiss();
        } else {

            return;
        }

        // Rows are searched from the top. A category's header row carries its id and comes before
        // its videos, so the target is that header at the latest. With rows [A header, A1, A2, B
        // header, B1], choosing B scrolls to position 3.
        for (int j = 0; j < videoArrayList.size(); j++) {

            if (videoArrayList.get(j).getCategoryId() == data.getCategoryId()) {

                smoothScroller.setTargetPosition(j);
                layoutManager.startSmoothScroll(smoothScroller);
                break;

            }
        }
    }


    /**
     * Builds fresh row and category lists in doInBackground and hands them to the views in
     * onPostExecute, so the fragment's fields are reassigned only on the main thread.
     */
    private class VideoFilterAsyncTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Category> categoryArrayList;
        // Filled off the main thread, which meanwhile reads videoArrayList and catList;
        // onPostExecute swaps them in.
        private ArrayList<Video> rows;
        private ArrayList<CategoryListResponse.CategoryData> categories;

        VideoFilterAsyncTask(ArrayList<Category> list) {
            categoryArrayList = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            rows = new ArrayList<>();

            // For a null or empty input, rows stays empty and categories stays null, and
            // onPostExecute then leaves catList untouched.
            if (categoryArrayList != null && !categoryArrayList.isEmpty()) {

                // A fresh list too, so that repeated fetches do not duplicate the entries in the
                // category filter popup.
                categories = new ArrayList<>();
                for (Category categoryData : categoryArrayList) {

                    categories.add(new CategoryListResponse().new CategoryData(categoryData.
                            getCategoryId(), categoryData.getCategoryname()));

                    Video videoHelper = new Video();
                    videoHelper.layoutType = 0;
                    videoHelper.setCategoryname(categoryData.getCategoryname());
                    videoHelper.setCategoryId(categoryData.getCategoryId());
                    videoHelper.setCategoryDescription(categoryData.getCategoryDescription());
                    rows.add(videoHelper);

                    // Each video's index restarts at 1 in every category and is its one-based
                    // position under its header.
                    for (int j = 0; j < categoryData.getVideos().size(); j++) {

                        Video vlist = categoryData.getVideos().get(j);
                        vlist.layoutType = 1;
                        vlist.index = (j + 1);
                        rows.add(vlist);

                    }
                }

                // The database write runs on the background thread, stamped with the current time
                // in milliseconds.
                Long tsLong = System.currentTimeMillis();
                dbHelper.insertVideos(categoryArrayList, tsLong);
            }

            // Copies saved download states onto the new rows by case-insensitive hashcode. Each
            // saved record marks at most one row, the first with that hashcode; a record with
            // isDownloading 2 for hashcode abc sets row abc to 2.
            if (rows != null && !rows.isEmpty() && dbHelper != null) {

                ArrayList<Video> videos = dbHelper.getTotalDownloadVideos(userdata.getUserId());

                if (videos != null && !videos.isEmpty()) {

                    for (Video videoWatched : videos) {
                        for (Video video : rows) {

                            if (videoWatched.getHashcode().equalsIgnoreCase(video.getHashcode())) {
                                video.isDownloading = videoWatched.isDownloading;
                                break;
                            }
                        }
                    }
                }

            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment is no longer visible or has no activity, the views are left
            // untouched and no adapter is built. videoArrayList then keeps the rows the current
            // adapter shows.
            if (mActivity == null || !isVisible()) {

                return;
            }
            // Rows are laid out in adapter order, so adapter position i is videoArrayList index i,
            // which the download callbacks rely on.
            videoArrayList = rows;

            // A non-empty result also replaces the category list and builds a new static adapter;
            // an empty one keeps the shown list if isVideoAvailable is already true.
            if (videoArrayList != null && !videoArrayList.isEmpty()) {
                catList = categories;
                adapter = new VideoListAdapter(mActivity, videoArrayList, VideosFragment.this);
                recyclerVideos.setAdapter(adapter);
                first.setVisibility(View.VISIBLE);
                recyclerVideos.setVisibility(View.VISIBLE);
                tvNotAvailable.setVisibility(View.GONE);
                isVideoAvailable = true;
            } else {

                if (!isVideoAvailable) {
                    recyclerVideos.setVisibility(View.GONE);
                    tvNotAvailable.setVisibility(View.VISIBLE);
                } else {

                    first.setVisibility(View.VISIBLE);
                    recyclerVideos.setVisibility(View.VISIBLE);
                    tvNotAvailable.setVisibility(View.GONE);
                }

                if (pageNo == 1) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Below Lollipop no download manager is created, so no download events arrive and
        // cancelDownload does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maybeCreateManager();
            // Registered here and removed in onStop, so download events are handled only while the
            // fragment is started.
            vdoDownloadManager.addEventListener(this);
            checkDownloadingRunning();
        }

    }

    /**
     * Rebinds the whole static adapter, whichever instance built it, when a matching local
     * broadcast arrives.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (adapter != null) {

                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Any local broadcast with this action rebinds every row of the shared static adapter. The
        // receiver is unregistered in onPause.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("obgy-notification-dismiss-event"));

        // Downloads may have changed while the fragment was paused, so each row's isDownloading is
        // refreshed from the database before rebinding. Nothing runs until a list and adapter
        // exist.
        if (videoArrayList != null && adapter != null && !videoArrayList.isEmpty() && dbHelper != null) {

            ArrayList<Video> videos = dbHelper.getTotalDownloadVideos(userdata.getUserId());

            if (videos != null && !videos.isEmpty()) {

                for (Video videoWatched : videos) {
                    for (Video video : videoArrayList) {

                        if (videoWatched.getHashcode().equalsIgnoreCase(video.getHashcode())) {
                            video.isDownloading = videoWatched.isDownloading;
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {

        // The manager is null if onStart skipped creating it below Lollipop.
        if (vdoDownloadManager != null) {
            vdoDownloadManager.removeEventListener(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Restarts the download service if downloads are still pending or running
    private void checkDownloadingRunning() {
        if (vdoDownloadManager == null) {
            return;
        }

        VdoDownloadManager.Query query = new VdoDownloadManager.Query();
        query.setFilterByStatus(2, 3);
        vdoDownloadManager.query(query, downloads -> {
            // Runs in the query callback: an empty result or a detached fragment starts nothing,
            // and otherwise the download service is started.
            if (downloads == null || downloads.isEmpty() || mActivity == null) {
                return;
            }

            mActivity.startService(new Intent(mActivity, VideoDownloadService.class));
        });
    }

    public static void notifyAdapter(int currentVideoWatching) {
    }

    public void onDownloadClick(int position) {

        // The limit comes from the saved preference video_count. With a limit of 5 and 4
        // downloaded, 5 > 4 starts a download; with 5 downloaded, the limit dialog opens instead.
        int i = dbHelper.getDownloadedVideoCount(userdata.getUserId());

        if (SharedPreferenceUtil.getInt("video_count") > i) {

            ((SubjectDetailActivity) mContext).showProgress();
            getOtp(videoArrayList.get(position));
        } else {

            showPopupToDeleteFirstVideo(position);
        }
    }

    private void showPopupToDeleteFirstVideo(int position) {

        // OK dismisses the dialog and opens DownloadedVideosActivity with isFromVideoFragment set
        // to true; nothing is deleted here.
        new AlertDialog.Builder(mContext)
                .setTitle("Reached max download limit!")
                .setMessage("Maximum download limit reached, please delete " +
                        "some videos from my downloads page")
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    dialogInterface.dismiss();

                    Intent intent = new Intent(getActivity(), DownloadedVideosActivity.class);
                    intent.putExtra("isFromVideoFragment", true);
                    startActivity(intent);
                    Utility.goNext(getActivity());

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The caller has already shown progress. It is hidden here when there is no network, on any
     * reply but an OTP, and on failure unless the call was cancelled. On success it is hidden once
     * the download options arrive.
     */
    private void getOtp(Video video) {

        // Without network, the progress started by onDownloadClick is hidden at once.
        if (!Utility.isNetworkAvailable(mActivity)) {
            ((SubjectDetailActivity) mContext).hideProgress();
            ((SubjectDetailActivity) mContext).showNetworkFailAlert();
        } else {

            // The trimmed hashcode is sent with app id, user id and remember token; the reply's
            // otp and playbackInfo feed getOptions.
            callGetVDoData = WebServiceCaller.
                    getClient().wsGetVdoData(userdata.getAppId(), userdata.getUserId(),
                    userdata.getRememberToken(), video.getHashcode().trim());
            callGetVDoData.enqueue(new Callback<VdoCipherNewResponse>() {

                @Override
                public void onResponse(@NonNull Call<VdoCipherNewResponse> call,
                                       @NonNull Response<VdoCipherNewResponse> response) {

                    if (response.isSuccessful()) {

                        VdoCipherNewResponse getVDoData = response.body();

                        // Only a non-null body with status 1 continues; any other status just
                        // hides the progress, without a message.
                        if (getVDoData != null && getVDoData.status == 1) {

                            String otp = getVDoData.data.otp;
                            String playbackInfo = getVDoData.data.playBackInfo;
                            getOptions(otp, playbackInfo);
                        } else {
                            ((SubjectDetailActivity) mContext).hideProgress();
                        }

                    } else {
                        ((SubjectDetailActivity) mContext).hideProgress();
                        ((SubjectDetailActivity) mContext).showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<VdoCipherNewResponse> call,
                                      @NonNull Throwable t) {

                    if (!call.isCanceled()) {
                        ((SubjectDetailActivity) mContext).hideProgress();
                        t.printStackTrace();
                    }
                }
            });


        }
    }


    /**
     * Download options are fetched from a runnable posted to a newly started HandlerThread rather
     * than the main thread. The thread is quit once the options or an error arrive.
     */
    private void getOptions(final String otp, final String playbackInfo) {
        // A new HandlerThread is started for each request and quits safely in whichever callback
        // arrives.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                OptionsDownloader optionsDownloader = new OptionsDownloader();
                optionsDownloader.downloadOptionsWithOtp(otp, playbackInfo,
                        new OptionsDownloader.Callback() {
                            @Override
                            public void onOptionsReceived(DownloadOptions downloadOptions) {
                                ((SubjectDetailActivity) mContext).hideProgress();
                                // The download is enqueued first; the service is then started only
                                // if the activity manager does not list it as running.
                                downloadSelectedOptions(downloadOptions);
                                boolean serviceRunning = isMyServiceRunning(VideoDownloadService.class);

                                if (!serviceRunning) {

                                    mActivity.startService(new Intent(mActivity, VideoDownloadService.class));
                                }
                                handlerThread.quitSafely();

                            }

                            @Override
                            public void onOptionsNotReceived(ErrorDescription errorDescription) {
                                ((SubjectDetailActivity) mContext).hideProgress();
                                String msg = "onOptionsNotReceived : " + errorDescription.toString();
                                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                                handlerThread.quitSafely();
                            }
                        });
            }
        });
    }


    /**
     * The selection index array is fixed and passed as it stands. Unwritable storage shows a
     * toast, while a missing activity or external files directory, or a failed mkdir, returns
     * without a message.
     */
    public void downloadSelectedOptions(DownloadOptions downloadOptions) {
        DownloadSelections selections = new DownloadSelections(
                downloadOptions,
                new int[]{0, 1}
        );

        if (!VdoUtils.isExternalStorageWritable()) {
            Utility.showToast("External storage is not available", mActivity);

            return;
        }

        File mediaStorageDir = null;

        try {
            // A NullPointerException here covers getActivity() or getExternalFilesDir(null)
            // returning null.
            mediaStorageDir = new File(getActivity().getExternalFilesDir(null).getPath() + File.separator + "offlineVdos");
        } catch (NullPointerException e) {
            return;
        }

        if (!mediaStorageDir.exists() || !mediaStorageDir.isDirectory()) {
            // mkdir creates only offlineVdos itself; its parent is the directory
            // getExternalFilesDir returned.
            if (!mediaStorageDir.mkdir()) {
                return;
            }
        }

        DownloadRequest options = new DownloadRequest.Builder(
                selections,
                mediaStorageDir.getPath()
        ).build();

        try {
            // If enqueue throws, its message is shown and onQueued does not follow, so the row
            // stays unchanged.
            vdoDownloadManager.enqueue(options);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Utility.showToast(e.getMessage(), mActivity);
        }

    }

    /**
     * Deletes a file or a whole tree. child.delete() removes plain files and empty directories at
     * once; for a non-empty subdirectory it fails, and the recursive call then empties that
     * directory and deletes it.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                child.delete();
                deleteRecursive(child);
            }

        fileOrDirectory.delete();
    }


    /**
     * Fetches the shared manager once per fragment; later onStart calls reuse it.
     */
    private void maybeCreateManager() {
        if (vdoDownloadManager == null) {
            vdoDownloadManager = VdoDownloadManager.getInstance(mContext);
        }

    }

    /**
     * Hides the progress shown since onDownloadClick. Any earlier record for this video is removed
     * before a new one is inserted, so queuing the same video again leaves one record from this
     * path.
     */
    @Override
    public void onQueued(String vdoId, DownloadStatus status) {
        ((SubjectDetailActivity) mContext).hideProgress();
        Utility.showToast("Download in progress!", mActivity);

        Video vcVideo = dbHelper.getDownloadedVideoId(vdoId, userdata.getUserId());
        if (vcVideo != null && !TextUtils.isEmpty(vcVideo.getHashcode())) {

            dbHelper.deleteDownloadedVideo(vdoId, userdata.getUserId());

        }

        if (adapter != null && videoArrayList != null && !videoArrayList.isEmpty()) {

            for (int i = 0; i < videoArrayList.size(); i++) {

                if (!TextUtils.isEmpty(videoArrayList.get(i).getHashcode()) &&
                        !TextUtils.isEmpty(vdoId) && videoArrayList.get(i).getHashcode().equalsIgnoreCase(vdoId)) {

                    // This timestamp is in seconds, whereas insertVideos receives milliseconds.
                    Long tsLong = (new Date().getTime()) / 1000;
                    dbHelper.insertDownloadVideos(videoArrayList.get(i), tsLong,
                            userdata.getUserId());
                    // isDownloading 1 marks a queued or running download; onCompleted sets 2, and
                    // onFailed, onDeleted and cancelDownload set 0.
                    videoArrayList.get(i).isDownloading = 1;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Progress goes to the adapter only when it exceeds the row's currentDownloadProgress, so a
     * lower percent is dropped: after 55, a 40 is ignored and a 60 passes.
     */
    @Override
    public void onChanged(String s, DownloadStatus downloadStatus) {

        if (adapter != null && videoArrayList != null && !videoArrayList.isEmpty()) {

            for (int i = 0; i < videoArrayList.size(); i++) {

                if (!TextUtils.isEmpty(videoArrayList.get(i).getHashcode()) &&
                        !TextUtils.isEmpty(s) && videoArrayList.get(i).getHashcode().equalsIgnoreCase(s) &&
                        downloadStatus.downloadPercent > videoArrayList.get(i).currentDownloadProgress) {

                    adapter.updateDownloadProgress(i, downloadStatus.downloadPercent);
                    break;
                }
            }
        }
    }

    @Override
    public void onCompleted(String vdoId, DownloadStatus status) {

        if (adapter != null && videoArrayList != null && !videoArrayList.isEmpty()) {

            for (int i = 0; i < videoArrayList.size(); i++) {

                if (!TextUtils.isEmpty(videoArrayList.get(i).getHashcode()) &&
                        !TextUtils.isEmpty(vdoId) && videoArrayList.get(i).getHashcode().equalsIgnoreCase(vdoId)) {

                    videoArrayList.get(i).isDownloading = 2;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onFailed(String vdoId, DownloadStatus status) {

        // The database record and the offlineVdos folder for vdoId are removed first, then the
        // matching row is reset.
        deleteOrFaildVideo(vdoId);

        Toast.makeText(mContext, " download error: " + status.reason, Toast.LENGTH_LONG).show();

        if (adapter != null && videoArrayList != null && !videoArrayList.isEmpty()) {

            for (int i = 0; i < videoArrayList.size(); i++) {

                if (!TextUtils.isEmpty(videoArrayList.get(i).getHashcode()) &&
                        !TextUtils.isEmpty(vdoId) && videoArrayList.get(i).getHashcode().trim().equalsIgnoreCase(vdoId)) {

                    videoArrayList.get(i).isDownloading = 0;
                    // Resetting progress to -1 lets the first report of a retried download, even 0
                    // percent, pass onChanged's greater-than check.
                    videoArrayList.get(i).currentDownloadProgress = -1;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onDeleted(String vdoId) {
        Utility.showToast("Video deleted!", mActivity);

        deleteOrFaildVideo(vdoId);

        if (adapter != null && videoArrayList != null && !videoArrayList.isEmpty()) {

            for (int i = 0; i < videoArrayList.size(); i++) {

                if (!TextUtils.isEmpty(videoArrayList.get(i).getHashcode()) &&
                        !TextUtils.isEmpty(vdoId) && videoArrayList.get(i).getHashcode().trim().equalsIgnoreCase(vdoId)) {

                    videoArrayList.get(i).isDownloading = 0;
                    videoArrayList.get(i).currentDownloadProgress = -1;
                    // Here the whole list is rebound, unlike the single-row update in onFailed.
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Shared by onFailed and onDeleted: removes the user's record for vdoId and its folder under
     * offlineVdos. It calls getActivity(), so the fragment must be attached.
     */
    private void deleteOrFaildVideo(String vdoId) {
        dbHelper.deleteDownloadedVideo(vdoId, userdata.getUserId());

        String directory = getActivity().getExternalFilesDir(null).getPath() + File.separator + "offlineVdos" + File.separator + vdoId;

        File f = new File(directory);

        if (f.exists()) {

            deleteRecursive(f);
        }
    }

    /**
     * Runs only after onStart has created the manager on Lollipop or above. The order is database
     * record, files on disk, the manager's entry, then the row's state.
     */
    public void cancelDownload(String vdoId) {

        if (vdoDownloadManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            dbHelper.deleteDownloadedVideo(vdoId, userdata.getUserId());

            String directory = mContext.getExternalFilesDir(null).getPath() + File.separator + "offlineVdos" + File.separator + vdoId;

            File f = new File(directory);

            if (f.exists()) {

                deleteRecursive(f);
            }

            if (vdoDownloadManager != null) {
                vdoDownloadManager.remove(vdoId);
            }

            if (adapter != null && videoArrayList != null && !videoArrayList.isEmpty()) {

                for (int i = 0; i < videoArrayList.size(); i++) {

                    if (!TextUtils.isEmpty(videoArrayList.get(i).getHashcode()) &&
                            !TextUtils.isEmpty(vdoId) && videoArrayList.get(i).getHashcode().trim().equalsIgnoreCase(vdoId)) {

                        videoArrayList.get(i).isDownloading = 0;
                        videoArrayList.get(i).currentDownloadProgress = -1;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compares the class name with every service the activity manager reports as running,
     * returning true at the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
