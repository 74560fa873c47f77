/*
 * Plays course videos in a protected player above a two-tab pager (videos and study material) and
 * reports watch progress to a web service and a local database. A video starts in one of two ways:
 * getOtp fetches an OTP and playback info, or the offline playVideo overload stores a media id.
 * playVideo then releases any old player and initializes the player fragment.
 * onInitializationSuccess attaches playbackListener and loads the params, and onLoaded seeks to a
 * resume point. Progress is reported from onProgress, and also when switching videos, pausing and
 * going back. The fullscreen toggle, the orientation listener and onConfigurationChanged share
 * isLandscape and Utility.isCalled, which decides whether a configuration change replays the
 * toggle.
 */
package com.valvorix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.customviews.LockableViewPager;
import com.valvorix.customviews.previewseekbar.PreviewLoader;
import com.valvorix.customviews.previewseekbar.PreviewSeekBar;
import com.valvorix.customviews.previewseekbar.PreviewView;
import com.valvorix.database.DBHelper;
import com.valvorix.fragments.StudyMaterialFragment;
import com.valvorix.fragments.VideosFragment;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.models.VdoCipherNewResponse;
import com.valvorix.models.Video;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;
import com.valvorix.utils.VdoUtils;
import com.vdocipher.aegis.media.ErrorDescription;
import com.vdocipher.aegis.media.Track;
import com.vdocipher.aegis.offline.VdoDownloadManager;
import com.vdocipher.aegis.player.VdoPlayer;
import com.vdocipher.aegis.player.VdoPlayerFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the player's InitializationListener, so playerFragment.initialize(this) reports back
 * through onInitializationSuccess or onInitializationFailure.
 */
public class SubjectDetailActivity extends BaseActivity implements VdoPlayer.InitializationListener {

    /**
     * Parallel to allowedSpeedStrList. chosenSpeedIndex indexes both arrays, so they must keep the
     * same length and order.
     */
    private static final float[] allowedSpeedList;
    private static final CharSequence[] allowedSpeedStrList;

    static {
        // Index 0 (1x) is the speed that playVideo resets to whenever the player is replaced.
        allowedSpeedList = new float[]{1f, 1.25f, 1.5f, 1.75f, 2f};
        allowedSpeedStrList = new CharSequence[]{
                "1x", "1.25x", "1.5x", "1.75x", "2x"};
    }

    /**
     * Created by MainPagerAdapter.getItem. Its videoArrayList is what the next button and the
     * reload on load error walk through.
     */
    public VideosFragment videosFragment;
    public DBHelper dbHelper;
    private Activity mActivity = this;
    private SignUpResponse.SignUpData userdata;
    private TabLayout tabLayout;
    private Video videoData;
    private VdoPlayerFragment playerFragment;
    private VdoPlayer player;
    private ImageButton playPauseButton;
    private AppCompatTextView txtCurrentDuration;
    private ImageButton replayButton;
    private ImageButton errorButton;
    private ProgressBar bufferingIcon;
    private LockableViewPager viewPager;
    private StudyMaterialFragment studyMaterialFragment;

    /**
     * Index into videosFragment.videoArrayList of the video now playing. It is set by getOtp and
     * the offline playVideo overload, and advanced by the next button.
     */
    int position;

    /**
     * Divides the reporting threshold in onProgress and selects the checked item in the speed
     * dialog. Only onPlaybackSpeedChanged and playVideo write it.
     */
    private int chosenSpeedIndex = 0;
    /**
     * Mirrors the last state the player reported in onPlayerStateChanged. The preview, filter and
     * pause paths also clear or set it directly, so playPauseListener can decide which way to
     * toggle.
     */
    private boolean playWhenReady = false;
    /**
     * Written only by showControls, so a tap on the player inverts whatever was last applied.
     */
    private boolean controlsShowing = false;
    /**
     * Flipped after each showFullScreen call, both in the toggle listener and in onBackPressed. It
     * selects status bar handling in showSystemUi.
     */
    private boolean isLandscape = false;
    /**
     * Becomes true once the delayed start in getOtp has called playVideo.
     */
    public boolean isVisible = false;

    /**
     * A non-empty mediaId makes onInitializationSuccess load offline params. getOtp blanks it so
     * that the OTP path is used instead.
     */
    private String mediaId;
    private String mOtp;
    private String mPlaybackInfo;
    private LinearLayout lnrVideoContainer;

    private PreviewSeekBar seekBar;
    private TextView currTime;
    private TextView duration;
    /**
     * Playback position in ms captured in onPause. onLoaded uses it only when the reloaded video
     * is pausedVideoId.
     */
    private long curentTimne = 0;
    private int pausedVideoId;
    private RelativeLayout rlVideoView;
    private ImageView ivForward, ivBackWord, ivNext, fullscreen_toggle_button, ivTopBack;
    private RelativeLayout topPanel;
    /**
     * Previous system UI flags, kept so uiVisibilityListener can XOR them with the new flags and
     * find which bits changed.
     */
    private int mLastSystemUiVis;
    private int videoId;
    /**
     * Taken from the list item's free flag in getOtp and sent with each periodic report.
     */
    private int videoType;
    /**
     * Start point in seconds supplied with the list item. It starts at -1 and is set to 0 by
     * onPause and by offline playback; onLoaded seeks to it only while it is positive.
     */
    private float pushDuration = -1;
    /**
     * Milliseconds derived from the onProgress callback count. It is written to the database when
     * switching videos, pausing or going back.
     */
    private long lastDuration;
    private SeekBar volumeSeekbar;
    private AudioManager audioManager;
    private AppCompatTextView speedControlButton;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Passed to VideosFragment.newInstance. It stays false only when the intent says the screen
     * was opened from "home".
     */
    private boolean isSeacrh;

    /**
     * Inverts the last reported state rather than reading the player. The icon changes later, when
     * onPlayerStateChanged fires. This listener is attached to the button only in onLoaded.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player == null)
                return;

            if (playWhenReady) {
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(true);
            }
        }
    };

    /**
     * System bars follow the controls only in landscape; in portrait the status bar stays visible.
     */
    private View.OnClickListener playerTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showControls(!controlsShowing);
            if (isLandscape) {
                showSystemUi(controlsShowing);
            }
        }
    };

    /**
     * progres counts every onProgress callback since the player was last replaced. secondPRogress
     * counts the callbacks since the last periodic report.
     */
    private int progres;
    private int secondPRogress = 0;
    /*################# Listeners for Playback and Preview changes #####################*/
    private VdoPlayer.PlaybackEventListener playbackListener = new VdoPlayer.PlaybackEventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Stored on the activity so that playPauseListener and the filter button know which
            // way to toggle.
            SubjectDetailActivity.this.playWhenReady = playWhenReady;
            // switch play/pause button icon
            if (playWhenReady) {
                playPauseButton.setImageResource(R.drawable.v_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.v_play);
            }
            // enable/show replay button on end of playback
            switch (playbackState) {

                // Buffering also hides the replay and next buttons, which may be left over from a
                // previous end of playback.
                case 2: // buffering

                    showLoadingIcon(true);
                    replayButton.setVisibility(View.INVISIBLE);
                    ivNext.setVisibility(View.GONE);
                    break;
                // At the end of playback, play/pause gives way to replay. The replay and next
                // listeners are reattached each time this state is reached.
                case 4: // ended
                    playPauseButton.setEnabled(false);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    replayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replayButton.setVisibility(View.INVISIBLE);
                            if (player != null) {
                                // Seeking to 0 restarts the same video. Re-enabling play/pause
                                // undoes the disable done when the video ended.
                                player.seekTo(0);
                                playPauseButton.setEnabled(true);
                            }
                        }
                    });
                    replayButton.setEnabled(true);
                    replayButton.setVisibility(View.VISIBLE);
                    // The next button is offered only when data has type 1. The click handler
                    // below checks the same condition again.
                    if (data != null) {
                        if (data.getType() == 1) {
                            ivNext.setVisibility(View.VISIBLE);
                        }
                    }
                    ivNext.setEnabled(true);
                    // The skip buttons are hidden at the end, since there is nothing left to skip.
                    ivForward.setVisibility(View.GONE);
                    ivBackWord.setVisibility(View.GONE);
                    ivNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (data.getType() == 1) {

                                // Proceeds only with a non-empty list and a position still inside
                                // it, so the list lookups below stay in range.
                                if (videosFragment != null && !(videosFragment.videoArrayList.isEmpty()) && position < videosFragment.videoArrayList.size()) {

                                    // Example: for the list [header, v1, v2, header, v3] with
                                    // position 2, the step goes to 3, which is a header, and the
                                    // loop moves on to 4, which is v3.
                                    position += 1;
                                    // Header rows (layoutType 0) carry no video, so "next" steps over them.
                                    while (position < videosFragment.videoArrayList.size() && videosFragment.videoArrayList.get(position).layoutType == 0) {
                                        position += 1;
                                    }
                                    try {
                                        // If only headers followed, the walk ends past the list
                                        // and no video is loaded.
                                        if (videosFragment.videoArrayList.size() > position) {

                                            Video video = videosFragment.videoArrayList.get(position);

                                            // getOtp first reports the outgoing video's time under
                                            // its own id, then requests the OTP for the new one.
                                            getOtp(video.getHashcode(), video.getVideoname(), video.getCategoryname(), video.getVideoId(), video.getPush_duration(), position, video.getIsFree());
                                            video.setIs_seen(1);

                                            // FragmentPagerAdapter tags each page as
                                            // "android:switcher:" + pager id + ":" + item id, so
                                            // this finds the page shown in the current tab.
                                            VideosFragment videosFragment = (VideosFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.detailViewPager + ":" + viewPager.getCurrentItem());
                                            videosFragment.getIsSeen(video.getVideoId());
                                            VideosFragment.notifyAdapter(position);
                                        }
                                    } catch (Exception e) {

                                        // Any failure while moving to the next video is printed
                                        // and swallowed, leaving the ended screen as it is.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    break;

                case 3: // ready
                    showLoadingIcon(false);
                    break;

                default:
                    break;

            }

        }

        @Override
        public void onBufferUpdate(long newBufferedPosition) {
            // The buffered position in ms maps directly onto the bar, because onLoaded sets its
            // max to the duration in ms.
            seekBar.setSecondaryProgress((int) newBufferedPosition);
        }

        @Override
        public void onSeekTo(long newSeekPosition) {
            // Keeps the bar in step with seeks made from code, such as the skip buttons and
            // replay.
            seekBar.setProgress((int) newSeekPosition);
        }

        @Override
        public void onProgress(long progress) {
            // update seeker
            seekBar.setProgress((int) progress);
            // update time
            currTime.setText(VdoUtils.digitalClockTime((int) progress));
            progres += 1;
            secondPRogress += 1;
            int i = progres / 2;
            // Reports progress on a counter of onProgress callbacks, not on the playback clock.
            // The threshold shrinks as speed grows: 20/1 = 20 callbacks at 1x, 20/1.5 = 13.33
            // truncated to 13, 20/1.75 = 11.43 to 11, 20/2 = 10. lastDuration is half the
            // callback count of the current video in seconds, so 40 callbacks give i = 20 and
            // lastDuration = 20000.
            float v = 20f / allowedSpeedList[chosenSpeedIndex];
            // Uses an exact match, so the counter has to be zeroed whenever the threshold may drop
            // below it (see onPlaybackSpeedChanged).
            if (secondPRogress == (int) v) {
                secondPRogress = 0;
                // lastDuration only keeps the value for the database writes made in getOtp,
                // onPause and onBackPressed.
                lastDuration = (i * 1000);
                sendDuration(lastDuration);

            }
        }

        @Override
        public void onPlaybackSpeedChanged(float newSpeed) {
            // chosenSpeedIndex follows the speed the player reports. A choice made in the speed
            // dialog reaches the label and the reporting threshold only through this callback.
            chosenSpeedIndex = VdoUtils.getClosestFloatIndex(allowedSpeedList, newSpeed);
            // Example: at count 15 at 1x, switching to 2x lowers the threshold to 10, and without
            // this reset the == test in onProgress would never match again.
            secondPRogress = 0;
            // This is the same view as speedControlButton, looked up again by id.
            AppCompatTextView speedButton = SubjectDetailActivity.this.findViewById(R.id.speed_control_button);
            speedButton.setText(allowedSpeedStrList[chosenSpeedIndex]);
        }

        @Override
        public void onTracksChanged(Track[] availableTracks, Track[] selectedTracks) {

        }

        @Override
        public void onLoading(VdoPlayer.VdoInitParams vdoInitParams) {
            showLoadingIcon(true);
        }

        @Override
        public void onLoaded(VdoPlayer.VdoInitParams vdoInitParams) {
            showLoadingIcon(false);
            // If the duration is 0, the labels and the bar's max keep their reset values from
            // playVideo.
            if (player != null && player.getDuration() != 0) {
                duration.setText(VdoUtils.digitalClockTime((int) player.getDuration()));
                seekBar.setMax((int) player.getDuration());
            }
            // The seek bar stays disabled from setLayoutView until the first load, so the preview
            // listeners never see a null player.
            seekBar.setEnabled(true);
            seekBar.addOnPreviewChangeListener(onPreviewChangeListener);
            playPauseButton.setEnabled(true);
            playPauseButton.setOnClickListener(playPauseListener);
            if (player != null) {
                // Autoplays each loaded video and hides the controls until the user taps.
                player.setPlayWhenReady(true);
                showControls(false);
                // pushDuration is in seconds and positive values win over the locally saved
                // position unless they fall within the video's last second (the duration is in
                // ms). The cast applies before the multiply, so 12.7 becomes 12 and then 12000 ms.
                if (pushDuration > 0 && player != null && (pushDuration * 1000 <= (player.getDuration() - 1000))) {
                    player.seekTo((long) pushDuration * 1000);
                    showControls(false);
                } else {
                    // Falls back to the position saved in onPause when this is the paused video
                    // (pushDuration was zeroed there so that this branch wins on resume); any other
                    // video starts from the beginning.
                    player.seekTo(videoId == pausedVideoId ? curentTimne : 0);
                    showControls(false);
                }
            }


        }

        @Override
        public void onError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
            // Playback errors only clear the spinner; the controls keep their state.
            showLoadingIcon(false);
        }

        @Override
        public void onMediaEnded(VdoPlayer.VdoInitParams vdoInitParams) {
            // Shows next for type 1 data; the ended state in onPlayerStateChanged does the rest of
            // the end-of-playback UI.
            showLoadingIcon(false);
            // enable/show next buttons
            if (data != null) {
                if (data.getType() == 1) {
                    ivNext.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onLoadError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {

            showLoadingIcon(false);
            // Only an HTTP 403 carrying this library error code leads to a fresh OTP request for
            // the video at position. Other load errors just clear the spinner.
            if (errorDescription.errorCode == 5122 && errorDescription.httpStatusCode == 403) {
                if (videosFragment != null && !(videosFragment.videoArrayList.isEmpty())) {
                    Video video = videosFragment.videoArrayList.get(position);
                    // Stops quietly when there is no item or no video id to request.
                    if (video == null || video.getVideoId() == null) {
                        return;
                    }
                    getOtp(video.getHashcode(), video.getVideoname(), video.getCategoryname(), video.getVideoId(), video.getPush_duration(), position, video.getIsFree());
                    video.setIs_seen(1);
                    if (videosFragment != null) {
                        videosFragment.getIsSeen(video.getVideoId());
                    }
                }
            }

        }
    };

    private PreviewView.OnPreviewChangeListener onPreviewChangeListener = new PreviewView.OnPreviewChangeListener() {
        @Override
        public void onStartPreview(PreviewView previewView, int progress) {
            // Dragging pauses only the flag and the icon here; the player itself is paused by
            // onPreview on each user step.
            seekBar.showPreview();
            playWhenReady = false;
            playPauseButton.setImageResource(R.drawable.v_play);
            txtCurrentDuration.setText(VdoUtils.digitalClockTime(progress));
        }

        @Override
        public void onStopPreview(PreviewView previewView, int progress) {
            playWhenReady = true;
            // Releasing the bar resumes playback at the drop point and hides the preview.
            player.setPlayWhenReady(playWhenReady);
            playPauseButton.setImageResource(R.drawable.v_pause);
            seekBar.hidePreview();
            player.seekTo(progress);
            txtCurrentDuration.setText(VdoUtils.digitalClockTime(progress));
        }

        @Override
        public void onPreview(PreviewView previewView, int progress, boolean fromUser) {
            // scrub the video while the user drags the seek bar
            if (fromUser) {
                // Each user drag step seeks and holds the player paused, so the frame follows the
                // finger.
                player.seekTo(progress);
                player.setPlayWhenReady(false);
            }
        }
    };

    @Override
    public void setLayoutView() {
        // Inflates the screen into lnrContainer, which this class does not declare, so it comes
        // from the base activity.
        LayoutInflater.from(this).inflate(R.layout.activity_subject_detail, lnrContainer);

        tabLayout = findViewById(R.id.detailTabLayout);
        viewPager = findViewById(R.id.detailViewPager);
        rlVideoView = findViewById(R.id.rlVideoView);
        lnrVideoContainer = findViewById(R.id.lnrVideoContainer);
        ivForward = findViewById(R.id.ivForward);
        ivBackWord = findViewById(R.id.ivBackWord);
        ivNext = findViewById(R.id.ivNext);
        topPanel = findViewById(R.id.topPanel);
        volumeSeekbar = findViewById(R.id.seekbar1);
        ivTopBack = findViewById(R.id.ivTopBack);
        speedControlButton = findViewById(R.id.speed_control_button);



        // The video area stays hidden until the first playVideo slides it in.
        rlVideoView.setVisibility(View.GONE);

        // initControls needs ivTopBack, speedControlButton and volumeSeekbar, so it must run after
        // the lookups above.
        initControls();

        dbHelper = DBHelper.getInstance(mActivity);
        userdata = SharedPreferenceUtil.getUserData(SubjectDetailActivity.this, "user_data");
        // The player fragment is found through the platform fragment manager, while the pager
        // pages use the support one.
        playerFragment = (VdoPlayerFragment) getFragmentManager().findFragmentById(R.id.online_vdo_player_fragment);

//          keep screen on during playback
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        // showFullScreen applies it again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


        // #################### Player views initialize ##############################
        seekBar = findViewById(R.id.seekbar);
        // Enabled in onLoaded once a duration exists.
        seekBar.setEnabled(false);
        currTime = findViewById(R.id.current_time);
        duration = findViewById(R.id.duration);
        playPauseButton = findViewById(R.id.play_pause_button);
        replayButton = findViewById(R.id.replay_button);
        replayButton.setVisibility(View.INVISIBLE);
        ivNext.setVisibility(View.GONE);
        errorButton = findViewById(R.id.error_icon);
        errorButton.setEnabled(false);
        errorButton.setVisibility(View.INVISIBLE);
        bufferingIcon = findViewById(R.id.loading_icon);
        txtCurrentDuration = findViewById(R.id.txtCurrentDuration);
        // The preview loader only updates the time label from the dragged position; no image is
        // loaded.
        PreviewLoader loader = new PreviewLoader() {
            @Override
            public void loadPreview(long currentPosition, long max) {

                txtCurrentDuration.setText(VdoUtils.digitalClockTime((int) currentPosition));

            }
        };

        seekBar.setPreviewLoader(loader);
        // #################### Player views end #####################################
        showLoadingIcon(false);

        showControls(false);
        findViewById(R.id.player_region).setFitsSystemWindows(false);
        // Portrait stays locked until onInitializationSuccess switches orientation to SENSOR.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showToolBar();

        // isFrom picks the list source. "home" passes no video. "HomePaid" takes the first element
        // of a parcelable list. Any other value takes a single parcelable, if one is present, and
        // enables search mode.
        if (getIntent().hasExtra("isFrom")) {

            switch (getIntent().getStringExtra("isFrom")) {

                case "home":
                    isSeacrh = false;
                    break;

                case "HomePaid":
                    isSeacrh = true;
                    videoData = (Video) getIntent().getParcelableArrayListExtra("videoData").get(0);
                    break;

                default:
                    isSeacrh = true;

                    if (getIntent().hasExtra("videoData")) {
                        videoData = getIntent().getParcelableExtra("videoData");
                    }
                    break;
            }
        }
        // The adapter reads isSeacrh and videoData when it creates the videos page, so they are
        // set before the pager gets its adapter.
        setFragments();

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.videos)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.study_material)));
        // From here the tabs come from the adapter's page titles and stay in step with the pager.
        tabLayout.setupWithViewPager(viewPager);


        // Replaces each tab with a custom TextView. The second one is stretched to MATCH_PARENT.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView tabView = (TextView) LayoutInflater.from(SubjectDetailActivity.this).inflate(R.layout.item_tab, (ViewGroup) tab.getCustomView(), false);

                if (i == 0) {
                    tabView.setText(getString(R.string.videos));
                    tab.setCustomView(tabView);
                } else if (i == 1) {
                    tabView.setText(getString(R.string.study_material));
                    tabView.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    tab.setCustomView(tabView);
                }
            }
        }
        // The initial backgrounds match the first tab, which the pager shows at start.
        setTabBG(R.drawable.tab_left_select, R.drawable.tab_right_unselect);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The search icon appears only for type 1 users on the videos tab. Selecting the
                // study material tab asks that fragment to show its permission dialog.
                if (tabLayout.getSelectedTabPosition() == 0) {

                    if (userdata != null && userdata.getType() == 1) {
                        imgSerach.setVisibility(View.VISIBLE);
                    } else {
                        imgSerach.setVisibility(View.GONE);
                    }
                    setTabBG(R.drawable.tab_left_select, R.drawable.tab_right_unselect);
                } else {

                    if (studyMaterialFragment != null) {
                        studyMaterialFragment.showPermissionDialog();
                    }
                    imgSerach.setVisibility(View.GONE);
                    setTabBG(R.drawable.tab_left_unselect, R.drawable.tab_right_select);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }
        });

        imgBack.setOnClickListener(v -> {
            onBackPressed();
        });

        /*       ########### Initialize Motion Start #############   */

        ivForward.setOnClickListener(view -> {
            if (player != null) {

                if (player.getDuration() <= 0) {
                    return;
                }
                // Skips 10000 ms ahead. Nothing happens until the player knows a positive
                // duration.
                long seekTo = player.getCurrentTime() + 10000;

                player.seekTo(seekTo);
            }

        });
        ivBackWord.setOnClickListener(view -> {
            if (player != null) {

                if (player.getDuration() <= 0) {
                    return;
                }

                // Skips 10000 ms back from the current time, under the same duration check.
                long seekTo = player.getCurrentTime() - 10000;
                player.seekTo(seekTo);
            }

        });

        /*       ########### Initialize Motion End #############   */


        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int angle) {
                // This listener is enabled only by a fullscreen press, in showFullScreen.
                if (angle == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Once the device leaves the portrait range, the listener turns itself off.
                // Clearing Utility.isCalled lets onConfigurationChanged react to later rotations,
                // and after 1.5 s the orientation is handed back to the sensor.
                if (!isPortrait(angle)) {
                    mOrientationEventListener.disable();
                    Utility.isCalled = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 1500);
                }
            }
        };


    }

    /**
     * Returns vdoDownloadManager, which this class does not declare and so inherits.
     */
    public VdoDownloadManager getVdoDownloadManagerInstance() {
        return vdoDownloadManager;
    }

    /**
     * Treats TabLayout's first child as the strip that holds one view per tab, and gives the first
     * two tab views the given backgrounds. The second tab's padding is zeroed.
     */
    private void setTabBG(int tabLeft, int tabRight) {
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

        View leftTab = slidingTabStrip.getChildAt(0);
        View centerTab = slidingTabStrip.getChildAt(1);

        if (leftTab != null) {
            ViewCompat.setBackground(leftTab, AppCompatResources.getDrawable(leftTab.getContext(), tabLeft));
        }

        if (centerTab != null) {
            ViewCompat.setBackground(centerTab, AppCompatResources.getDrawable(centerTab.getContext(), tabRight));
            ViewCompat.setPaddingRelative(centerTab, 0, 0, 0, 0);
        }
    }

    @Override
    public void initialization() {

        imgMenuFilter.setVisibility(View.VISIBLE);
        imgMenuFilter.setImageResource(R.drawable.top_filter);
        // The navigation bar shows only when FROM_MENU is present and equals 1.
        if (getIntent().hasExtra("FROM_MENU") && getIntent().getIntExtra("FROM_MENU", 1) == 1) {
            navigation.setVisibility(View.VISIBLE);
        } else {
            navigation.setVisibility(View.GONE);
        }

        imgMenuFilter.setOnClickListener(v -> {

            // Playback is paused before the popup opens.
            if (player != null) {
                if (playWhenReady) {
                    playWhenReady = false;
                    player.setPlayWhenReady(false);
                }
            }
            if (viewPager.getCurrentItem() == 0) {

                if (videosFragment != null) {
                    if (videosFragment.isVisible()) {
                        videosFragment.showFilterPopUp(toolbar);
                    }
                }
            } else if (viewPager.getCurrentItem() == 1) {

                if (studyMaterialFragment != null) {
                    if (studyMaterialFragment.isVisible()) {
                        studyMaterialFragment.showFilterPopUp(toolbar);
                    }
                }
            }
        });
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(v -> onBackPressed());

        // Same rule as in the tab listener: search is offered only to type 1 users.
        if (userdata != null && userdata.getType() == 1) {
            imgSerach.setVisibility(View.VISIBLE);
        } else {
            imgSerach.setVisibility(View.GONE);
        }

        imgSerach.setOnClickListener(view -> {

            startActivity(new Intent(mActivity, SearchActivity.class));
            goNext();
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the orientation sensor listener so it does not keep running after the activity is
        // destroyed.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Switches playback to a list item. It stores the new position, start point, id and type,
     * reports the outgoing video's time, and then requests an OTP with the user's stored
     * credentials and the video hash. On a usable response it waits 1.3 s and calls playVideo.
     * With no network it only shows an alert, although the fields have already been updated.
     */
    public void getOtp(String hascode, String videoName, String headerCollege, int videoId, float pushDuration, int position, Integer type) {
        this.position = position;

        this.pushDuration = pushDuration;
        // The outgoing id is captured before the overwrite, so that the report and database write
        // below go to the previous video.
        int olderVideoId = this.videoId;
        int newvideoType = type;
        this.videoId = videoId;
        videoType = newvideoType;
        tvHeader.setText(videoName);

        if (player != null) {
            // The player has not been released yet, so getCurrentTime is still the previous
            // video's position.
            sendVideoUpdate(player.getCurrentTime(), olderVideoId);
            dbHelper.updateVideoDuration(lastDuration, olderVideoId);
        }

        if (!Utility.isNetworkAvailable(SubjectDetailActivity.this)) {
            showNetworkFailAlert();

        } else {
            showProgress();

            SignUpResponse.SignUpData userData = SharedPreferenceUtil.getUserData(this, "user_data");
            Call<VdoCipherNewResponse> call = WebServiceCaller.getClient().wsGetVdoData(3, userData.getUserId(), userData.getRememberToken(), hascode);
            call.enqueue(new Callback<VdoCipherNewResponse>() {
                @Override
                public void onResponse(Call<VdoCipherNewResponse> call, Response<VdoCipherNewResponse> response) {
                    hideProgress();
                    if (response.isSuccessful()) {

                        VdoCipherNewResponse resource1 = response.body();
                        // Requires status 1 and non-empty OTP and playback info. Anything else
                        // shows a generic error and leaves the current player running.
                        if (resource1 != null && resource1.status == 1) {
                            if (!TextUtils.isEmpty(resource1.data.otp) && !TextUtils.isEmpty(resource1.data.playBackInfo)) {
                                mOtp = resource1.data.otp;
                                mPlaybackInfo = resource1.data.playBackInfo;
                                // Blanking mediaId makes onInitializationSuccess build online
                                // params from mOtp and mPlaybackInfo.
                                mediaId = "";
                                Handler handler = new Handler();
                                handler.postDelayed((new Runnable() {
                                    @Override
                                    public void run() {
                                        // The screen may have been left meanwhile.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        playVideo(videoName, headerCollege);

                                        isVisible = true;
                                    }
                                }), 1300);

                            } else {
                                showErrorAlert("Something went wrong");
                            }
                        } else {
                            showErrorAlert("Something went wrong");
                        }
                    } else {
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<VdoCipherNewResponse> call, Throwable t) {

                    // A cancelled call leaves the progress indicator as it is; other failures hide
                    // it and print the error.
                    if (!call.isCanceled()) {
                        hideProgress();
                        t.printStackTrace();
                    }
                }
            });


        }
    }

    /**
     * Reports a position to the server in whole seconds; for example 65432 ms becomes 65 through
     * integer division. A status 2 reply shows the server message as a toast and calls
     * clearStorage.
     */
    public void sendVideoUpdate(long updatedDuration, int videoId) {
        if (!Utility.isNetworkAvailable(SubjectDetailActivity.this)) {
            showNetworkFailAlert();
        } else {

            // The request carries the user id, remember token, video id, seconds and the constant
            // 3.
            Call<SuccessResponse> call = WebServiceCaller.getClient().sendUpdateDuration(userdata.getUserId(), userdata.getRememberToken(), videoId, updatedDuration / 1000, 3);
            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {
                        SuccessResponse successResponse = response.body();
                        if (successResponse.getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SubjectDetailActivity.this);
                            clearStorage();
                        }
                    }

                }
                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Periodic report called from onProgress. The request carries the user id, token, current
     * videoId, the constant 3 and videoType. A status 2 reply is handled as in sendVideoUpdate.
     */
    public void sendDuration(long updatedDuration) {

        if (!Utility.isNetworkAvailable(SubjectDetailActivity.this)) {
            showNetworkFailAlert();
        } else {

            Call<SuccessResponse> call = WebServiceCaller.getClient().sendupdates(userdata.getUserId(), userdata.getRememberToken(), videoId, 3, videoType);
            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {

                        SuccessResponse successResponse = response.body();
                        if (successResponse.getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SubjectDetailActivity.this);
                            clearStorage();

                        }
                    }

                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }

    }

    /**
     * Starts online playback using the mOtp and mPlaybackInfo that getOtp stored. On first use the
     * video area slides in. A previous player is stopped and released, and its labels, bar, speed
     * and counters are reset before the fragment initializes a new one.
     */
    public void playVideo(String videoName, String headerCollege) {

        if (rlVideoView.getVisibility() == View.GONE) {
            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            rlVideoView.setVisibility(View.VISIBLE);
            rlVideoView.setAnimation(bottomDown);
        }

        if (player != null) {
            player.stop();
            player.release();
            currTime.setText("00:00");
            duration.setText("00:00");
            seekBar.setProgress(0);
            // The index and label go back to 1x, so the reporting threshold starts again at 20
            // callbacks.
            chosenSpeedIndex = 0;
            speedControlButton.setText(allowedSpeedStrList[chosenSpeedIndex]);
            // Zeroing progres restarts the callback-based duration for the new video.
            progres = 0;
            lastDuration = 0;
        }
        playerFragment.initialize(SubjectDetailActivity.this);


    }

    /**
     * Offline variant: it sets id and position directly. A zero pushDuration makes onLoaded use
     * the paused position or 0, and a non-empty mediaId makes onInitializationSuccess load offline
     * params.
     */
    public void playVideo(String mediaId, String headerCollege, String videoName, int position, int videoId) {
        this.videoId = videoId;
        this.position = position;
        this.pushDuration = 0;
        if (rlVideoView.getVisibility() == View.GONE) {
            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            rlVideoView.setVisibility(View.VISIBLE);
            rlVideoView.setAnimation(bottomDown);
        }
        // The toolbar is hidden only for offline playback.
        hideToolBar();
        if (player != null) {
            player.stop();
            player.release();
            currTime.setText("00:00");
            duration.setText("00:00");
            seekBar.setProgress(0);
            chosenSpeedIndex = 0;
            speedControlButton.setText(allowedSpeedStrList[chosenSpeedIndex]);
            progres = 0;
            lastDuration = 0;
        }
        this.mediaId = mediaId;
        playerFragment.initialize(SubjectDetailActivity.this);

    }

    /**
     * Wires the top back button and the speed button, and maps the volume bar one to one onto the
     * STREAM_MUSIC index range. Exceptions during setup are printed and skipped.
     */
    private void initControls() {
        try {
            ivTopBack.setOnClickListener(view -> onBackPressed());
            speedControlButton.setOnClickListener(view -> showSpeedControlDialog());
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Flags 0 sets the volume without showing the system volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * In landscape, back leaves fullscreen instead of the screen. Otherwise it opens the home
     * screen that matches the user type, finishes, and then saves and releases the player.
     */
    @Override
    public void onBackPressed() {
        if (isLandscape) {
            // Set before rotating to portrait, so the configuration change this causes does not
            // click the fullscreen toggle again.
            Utility.isCalled = true;
            showFullScreen(false, true);
            // Flipped after showFullScreen, in the same order as the toggle listener.
            isLandscape = !isLandscape;
            int newFullscreenRes = isLandscape ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen;
            ((ImageButton) findViewById(R.id.fullscreen_toggle_button)).setImageResource(newFullscreenRes);
        } else {

            // Type 0 users return to HomeActivity; all other types return to HomePaidActivity.
            if (userdata.getType() == 0) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                goPrevious();
            } else {
                startActivity(new Intent(this, HomePaidActivity.class));
                finish();
                goPrevious();
            }

            // finish() does not end this method, so progress is still saved here. The listener is
            // removed before stop and release, so no callbacks reach the UI during teardown.
            if (player != null) {
                dbHelper.updateVideoDuration(lastDuration, videoId);
                sendVideoUpdate(player.getCurrentTime(), videoId);
                player.removePlaybackEventListener(this.playbackListener);
                player.stop();
                player.release();
                player = null;
            }

        }


    }

    @Override
    protected void onPause() {
        // The player fragment is paused before progress is captured and sent. curentTimne holds
        // the paused video's resume point for its next onLoaded.
        playerFragment.onPause();
        if (player != null) {
            if (playWhenReady) {
                playWhenReady = false;
                player.setPlayWhenReady(false);
            }
            pushDuration = 0;
            curentTimne = player.getCurrentTime();
            pausedVideoId = videoId;
            // Saves the callback-derived duration locally and sends the player position to the
            // server.
            dbHelper.updateVideoDuration(lastDuration, videoId);
            sendVideoUpdate(player.getCurrentTime(), videoId);
        }
        super.onPause();
    }

    // When the activity is resumed
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Puts the player UI back into a disabled state and removes the tap handler from the player
     * region.
     */
    private void disablePlayerUI() {
        showControls(false);
        showLoadingIcon(false);
        playPauseButton.setEnabled(false);
        currTime.setEnabled(false);
        seekBar.setEnabled(false);
        replayButton.setEnabled(false);
        replayButton.setVisibility(View.INVISIBLE);
        ivNext.setEnabled(false);
        ivNext.setVisibility(View.GONE);
        findViewById(R.id.player_region).setOnClickListener(null);
    }

    /**
     * Picking a speed only calls setPlaybackSpeed. chosenSpeedIndex and the label change when the
     * player calls onPlaybackSpeedChanged. Without a player the dialog simply closes.
     */
    private void showSpeedControlDialog() {
        AlertDialog.Builder speedAd = new AlertDialog.Builder(SubjectDetailActivity.this);
        speedAd.setSingleChoiceItems(allowedSpeedStrList, chosenSpeedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (player != null) {
                    float chosenSpeed = allowedSpeedList[which];
                    player.setPlaybackSpeed(chosenSpeed);
                }
                dialog.dismiss();
            }
        });
        speedAd.setTitle("Choose playback speed").show();
    }

    /*############## Initialize activity content ################################*/

    private void setFragments() {

        // Swiping between pages is allowed only for type 1 users; the others switch pages through
        // the tabs.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        if (userdata.getType() == 1) {
            viewPager.setSwipeable(true);
        } else {
            viewPager.setSwipeable(false);
        }

    }

    /**
     * bringToFront keeps the spinner above the video surface. Hiding only makes it invisible, so
     * its layout space is kept.
     */
    private void showLoadingIcon(boolean show) {
        if (show) {
            bufferingIcon.setVisibility(View.VISIBLE);
            bufferingIcon.bringToFront();
        } else {
            bufferingIcon.setVisibility(View.INVISIBLE);
            bufferingIcon.requestLayout();
        }
    }

    /**
     * Applies one visibility to play/pause, both panels and the skip buttons. Replay and next are
     * handled separately by the playback listener.
     */
    private void showControls(boolean show) {
        int controlVisibility = View.INVISIBLE;
        if (show)
            controlVisibility = View.VISIBLE;

        playPauseButton.setVisibility(controlVisibility);
        findViewById(R.id.bottom_panel).setVisibility(controlVisibility);
        topPanel.setVisibility(controlVisibility);
        controlsShowing = show;
        ivBackWord.setVisibility(controlVisibility);
        ivForward.setVisibility(controlVisibility);
    }

    @Override
    public void onInitializationSuccess(VdoPlayer.PlayerHost playerHost, VdoPlayer player, boolean wasRestored) {
        try {
            // The player reference is stored first, because every control listener reads this
            // field.
            this.player = player;

            // add playback event listener to the player
            this.player.addPlaybackEventListener(playbackListener);
            // update UI for video loading
            showLoadingIcon(false);

            // tap on player should show/hide controls
            findViewById(R.id.player_region).setOnClickListener(playerTapListener);
            fullscreen_toggle_button = findViewById(R.id.fullscreen_toggle_button);
            fullscreen_toggle_button.setOnClickListener(fullscreenToggleListener);
            showControls(true);
            // Orientation is unlocked only now that a video is on screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            VdoPlayer.VdoInitParams vdoParams;
            // Chooses the offline params when a media id was set by the offline playVideo
            // overload. Otherwise it builds online params from the OTP and playback info, with
            // English as the preferred caption language.
            if (!TextUtils.isEmpty(mediaId)) {
                vdoParams = VdoPlayer.VdoInitParams.createParamsForOffline(mediaId);

            } else {
                vdoParams = new VdoPlayer.VdoInitParams.Builder()
                        .setOtp(mOtp)
                        .setPlaybackInfo(mPlaybackInfo)
                        .setPreferredCaptionsLanguage("en")
                        .build();
            }
            // Exceptions during setup or load are swallowed, and the spinner was already hidden
            // above.
            this.player.load(vdoParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void onInitializationFailure(VdoPlayer.PlayerHost playerHost, ErrorDescription errorDescription) {
        // Initialization failure leaves the spinner hidden and shows the error icon, which stays
        // disabled.
        showLoadingIcon(false);
        errorButton.setVisibility(View.VISIBLE);

    }


    /**
     * The isLandscape parameter shadows the field, and callers flip the field afterwards.
     * isPressed separates a real button press, which forces orientation and arms the sensor
     * listener, from a layout-only switch triggered by rotation.
     */
    private void showFullScreen(boolean isLandscape, boolean isPressed) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (isLandscape) {
            if (isPressed) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Fullscreen hides the lists and toolbar and stretches the video area and the player
            // fragment to the full window.
            lnrVideoContainer.setVisibility(View.GONE);
            hideToolBar();
            rlVideoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            showSystemUi(false);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // A zero anchor leaves ABOVE unset, so the player fragment is pinned to all four edges
            // of its parent.
            relativeParams.addRule(RelativeLayout.ABOVE, 0);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            findViewById(R.id.online_vdo_player_fragment).setLayoutParams(new RelativeLayout.LayoutParams(relativeParams));

            findViewById(R.id.player_region).setFitsSystemWindows(true);
            // In landscape the volume bar widens to 150sdp, the skip buttons sit 100sdp from the
            // edges, and next sits 140sdp from the end.
            RelativeLayout.LayoutParams volumeSeekBarParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen._150sdp), LayoutParams.WRAP_CONTENT);
            volumeSeekBarParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            volumeSeekbar.setLayoutParams(volumeSeekBarParams);

            RelativeLayout.LayoutParams ivForwardParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ivForwardParams.setMarginEnd((int) getResources().getDimension(R.dimen._100sdp));
            ivForwardParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivForwardParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            RelativeLayout.LayoutParams ivRewindParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ivRewindParams.setMarginStart((int) getResources().getDimension(R.dimen._100sdp));
            ivRewindParams.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams ivNextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ivNextParams.setMarginEnd((int) getResources().getDimension(R.dimen._140sdp));
            ivNextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivNextParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            ivForward.setLayoutParams(ivForwardParams);
            ivBackWord.setLayoutParams(ivRewindParams);
            ivNext.setLayoutParams(ivNextParams);

            showControls(false);
            if (isPressed) {

                if (mOrientationEventListener != null) {
                    // isCalled stays true while the forced rotation happens, so
                    // onConfigurationChanged does not click the toggle in response.
                    Utility.isCalled = true;

                    mOrientationEventListener.enable();
                }

                // After 3 s isCalled is cleared, so later device rotations can toggle the layout
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utility.isCalled = false;
                        Log.e("Landscape", Utility.isCalled + "");
                        if (!isPressed) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                }, 3000);
            }

        } else {
            // The portrait branch reverses the landscape changes: lists and toolbar come back, the
            // video area wraps its content, the volume bar is 80sdp, and the margins shrink to
            // 50sdp and 80sdp.
            if (isPressed) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            lnrVideoContainer.setVisibility(View.VISIBLE);
            showToolBar();
            rlVideoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            findViewById(R.id.online_vdo_player_fragment).setLayoutParams(
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            findViewById(R.id.player_region).setFitsSystemWindows(false);
            findViewById(R.id.player_region).setPadding(0, 0, 0, 0);

            RelativeLayout.LayoutParams volumeSeekBarParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen._80sdp), LayoutParams.WRAP_CONTENT);
            volumeSeekBarParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            volumeSeekbar.setLayoutParams(volumeSeekBarParams);

            showControls(false);
            showSystemUi(true);

            RelativeLayout.LayoutParams ivForwardParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ivForwardParams.setMarginEnd((int) getResources().getDimension(R.dimen._50sdp));
            ivForwardParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivForwardParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            RelativeLayout.LayoutParams ivRewindParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ivRewindParams.setMarginStart((int) getResources().getDimension(R.dimen._50sdp));
            ivRewindParams.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams ivNextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ivNextParams.setMarginEnd((int) getResources().getDimension(R.dimen._80sdp));
            ivNextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivNextParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            ivForward.setLayoutParams(ivForwardParams);
            ivBackWord.setLayoutParams(ivRewindParams);
            ivNext.setLayoutParams(ivNextParams);
            if (isPressed) {
                // After 1.5 s the orientation is unlocked again and rotations can once more drive
                // the toggle.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utility.isCalled = false;

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 1500);
            }
        }
    }

    /**
     * Hiding uses immersive fullscreen flags. Showing keeps the layout stable and colors the
     * status bar: transparent in landscape, primary orange in portrait. The version check is there
     * because setStatusBarColor exists only from Lollipop.
     */
    private void showSystemUi(boolean show) {
        if (!show) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            Window window = getWindow();
            if (isLandscape) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(getResources().getColor(R.color.primary_orange));
                }
            }
        }
    }

    private View.OnClickListener fullscreenToggleListener = view -> {
        // Both Utility.isCalled and showFullScreen take the button's pressed state. A performClick
        // from onConfigurationChanged does not press the button itself.
        Utility.isCalled = view.isPressed();
        showFullScreen(!isLandscape, view.isPressed());
        // Flipped after showFullScreen, which works from its own parameter rather than the field.
        isLandscape = !isLandscape;
        int newFullscreenRes = isLandscape ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen;
        ImageButton fullscreenButton = findViewById(R.id.fullscreen_toggle_button);
        fullscreenButton.setImageResource(newFullscreenRes);
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Replays the toggle only for configuration changes the toggle did not cause itself.
            // For example, a user who rotates to landscape with isCalled false gets
            // showFullScreen(true, false): the layout changes without forcing an orientation.
            if (fullscreen_toggle_button != null && !Utility.isCalled) {
                fullscreen_toggle_button.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int newVis) {
            // the hide-navigation flag tells whether the navigation bar is hidden
            int change = mLastSystemUiVis ^ newVis;
            mLastSystemUiVis = newVis;

            // display controls once the navigation bar is shown again
            if ((change & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 &&
                    (newVis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                showControls(true);
            }
        }
    };

    /**
     * Returns -1 before the tab layout has been found.
     */
    public int getCurrentTabPostion() {
        if (tabLayout != null) {
            return tabLayout.getSelectedTabPosition();
        }
        return -1;
    }

    /**
     * Simulates a tap on play/pause, so it toggles according to playWhenReady. It has an effect
     * only after onLoaded has attached the listener.
     */
    public void playAgaing() {
        if (playPauseButton != null) {
            playPauseButton.performClick();
        }
    }


    /**
     * Angles 315..360 and 0..45 count as portrait, so landscape readings near 90 and 270 count as
     * rotated. For example 30 stays portrait and 80 does not.
     */
    private boolean isPortrait(int orientation) {
        if ((orientation >= 315 && orientation <= 360) || (orientation >= 0 && orientation <= 45)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps its pages in the activity's fields, so getItem returns the same instances on repeated
     * calls. Positions other than 0 and 1 fall back to the videos page.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {


        MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {

                if (videosFragment != null) {
                    return videosFragment;
                }else{
                    // The videos page is built from isSeacrh and videoData as setLayoutView read
                    // them from the intent.
                    videosFragment = VideosFragment.newInstance(isSeacrh, videoData);
                    return videosFragment;
                }
            } else if (position == 1) {

                if (studyMaterialFragment != null) {
                    return studyMaterialFragment;
                }else{

                    studyMaterialFragment = StudyMaterialFragment.newInstance();
                    return studyMaterialFragment;
                }
            }else {

                if (videosFragment != null) {
                    return videosFragment;
                }else{
                    videosFragment = VideosFragment.newInstance(isSeacrh, videoData);
                    return videosFragment;
                }
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.videos);
            } else if (position == 1) {
                return getString(R.string.study_material);
            }else {
                // Any position outside the two pages gets an empty title.
                return "";
            }

        }


        @Override
        public int getCount() {
            // Two pages, videos and study material, which match the custom tab views made in
            // setLayoutView.
            return 2;
        }

    }

}
