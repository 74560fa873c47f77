/*
 * Lists the signed-in user's downloaded videos from the local database and plays a chosen one
 * offline in an embedded VdoPlayer fragment with custom controls. setLayoutView binds the views
 * and fills the list; playVideo releases any current player and initializes the fragment;
 * onInitializationSuccess loads offline params; playbackListener then drives the seek bar, time
 * labels and buttons. The fullscreen toggle, onConfigurationChanged, onBackPressed and the
 * orientation listener share isLandscape and the static Utility.isCalled flag, so a forced
 * rotation does not toggle the layout twice. Deleting a download removes its folder and database
 * row, then reloads the list.
 */
package com.valvorix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.adapters.DownloadedVideosAdapter;
import com.valvorix.customviews.previewseekbar.PreviewLoader;
import com.valvorix.customviews.previewseekbar.PreviewSeekBar;
import com.valvorix.customviews.previewseekbar.PreviewView;
import com.valvorix.database.DBHelper;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.Video;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;
import com.valvorix.utils.VdoUtils;
import com.vdocipher.aegis.media.ErrorDescription;
import com.vdocipher.aegis.media.Track;
import com.vdocipher.aegis.player.VdoPlayer;
import com.vdocipher.aegis.player.VdoPlayerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * playerFragment.initialize(this) reports back through the two InitializationListener callbacks
 * below, which either hand over the player or show the error icon.
 */
public class DownloadedVideosActivity extends BaseActivity implements VdoPlayer.InitializationListener {

    //Views
    private ImageView fullscreen_toggle_button, ivForward, ivBackWord, ivNext, ivTopBack;
    /**
     * Works in milliseconds: its max is set to the video duration in onLoaded, and its progress
     * follows the player's position.
     */
    private PreviewSeekBar seekBar;
    private TextView currTime, duration;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private ProgressBar pb;

    private VdoPlayer player;
    private ImageButton playPauseButton;
    private ImageButton replayButton;
    private ImageButton errorButton;
    private VdoPlayerFragment playerFragment;
    private ProgressBar bufferingIcon;

    private LinearLayout lnrVideoInfo;
    private AppCompatTextView tvVideoAuthor, tvTopicName, txtCurrentDuration, tvNotAvailable;
    private RelativeLayout topPanel, rlVideoView;

    private SeekBar volumeSeekbar;
    private AudioManager audioManager;

    //Speed
    private AppCompatTextView speedControlButton;
    /**
     * Parallel arrays: the speed at an index is shown by the label at the same index, so both must
     * keep the same length and order.
     */
    private static final float [] allowedSpeedList = new float[]{1, 1.25f, 1.5f, 1.75f, 2};
    private static final CharSequence[] allowedSpeedStrList = new CharSequence[] {"1x", "1.25x", "1.5x", "1.75x", "2x"};
    /**
     * Index into both speed arrays; it is changed only through onPlaybackSpeedChanged, so it
     * follows the speed the player reports rather than the dialog choice.
     */
    private int chosenSpeedIndex = 0;
    /**
     * isLandscape tracks the fullscreen layout this activity applied, not the physical
     * orientation; playWhenReady mirrors the player's last reported state and picks the play/pause
     * action.
     */
    private boolean playWhenReady = false, controlsShowing = false, isLandscape = false;
    /**
     * Start position in milliseconds used by onLoaded when pushDuration does not apply; it starts
     * at 0.
     */
    private long curentTimne = 0;
    /**
     * Resume point; onLoaded uses it only while it is positive, and -1 turns that path off.
     */
    private float pushDuration = -1;
    /**
     * Previous system UI flags, so each change can be XORed against it to find which bits flipped.
     */
    private int mLastSystemUiVis;
    private TextView tvSubjectHeading;

    private SignUpResponse.SignUpData userdata;

    /**
     * Null until playVideo stores an offline media id; onInitializationSuccess uses the OTP params
     * only while it is still null.
     */
    private String mediaId, mOtp, mPlaybackInfo;
    private DBHelper dbHelper;

    private ArrayList<Video> videoList = new ArrayList<>();
    private DownloadedVideosAdapter adapter;

    /**
     * Read from the launching intent; when true, both back paths skip super.onBackPressed() and
     * only finish and call goPrevious().
     */
    private boolean isFromVideoScreen = false;
    /**
     * Derived from the onProgress tick count; see the arithmetic there.
     */
    private long lastDuration;

    /**
     * Armed only after a pressed fullscreen toggle; it waits for the device to leave portrait
     * before unlocking rotation.
     */
    private OrientationEventListener mOrientationEventListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The orientation listener may still be armed from fullscreen.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    @Override
    public void setLayoutView() {
        // The layout is inflated into the container supplied by BaseActivity, so every
        // findViewById below depends on this call running first.
        LayoutInflater.from(this).inflate(R.layout.activity_downloaded_video, lnrContainer);
        // setVideoData calls getUserId on this object, so stored user data must exist before the
        // list loads.
        userdata = SharedPreferenceUtil.getUserData(this, SharedPreferenceUtil.KEY_USER_DATA);
        rlVideoView = findViewById(R.id.rlVideoView);
        tvTopicName = findViewById(R.id.tvTopicName);
        tvVideoAuthor = findViewById(R.id.tvVideoAuthor);
        ivForward = findViewById(R.id.ivForward);
        ivBackWord = findViewById(R.id.ivBackWord);
        ivNext = findViewById(R.id.ivNext);
        // The player area stays hidden until playVideo first slides it in.
        rlVideoView.setVisibility(View.GONE);

        txtCurrentDuration = findViewById(R.id.txtCurrentDuration);

        // Must run before showControls(false) below, which sets the visibility of topPanel found
        // here.
        initControls();

        dbHelper = DBHelper.getInstance(this);

        playerFragment =
                (VdoPlayerFragment) getFragmentManager().findFragmentById(R.id.online_vdo_player_fragment);

        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // add listeners to monitor fullscreen and controller visibility change
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(uiVisibilityListener);

        // block screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


        seekBar = findViewById(R.id.seekbar);
        // While the user scrubs, the preview position is written into txtCurrentDuration as clock
        // time.
        PreviewLoader loader = (positionMs, max) -> txtCurrentDuration.setText(VdoUtils.digitalClockTime((int)positionMs));
        seekBar.setPreviewLoader(loader);
        // Disabled until onLoaded knows the duration and attaches the preview listener.
        seekBar.setEnabled(false);
        currTime = findViewById(R.id.current_time);
        duration = findViewById(R.id.duration);
        // find playerFragment
        playerFragment =
                (VdoPlayerFragment) getFragmentManager().findFragmentById(R.id.online_vdo_player_fragment);
        playPauseButton = findViewById(R.id.play_pause_button);
        replayButton = findViewById(R.id.replay_button);
        replayButton.setVisibility(View.INVISIBLE);
        ivNext.setVisibility(View.GONE);
        errorButton = findViewById(R.id.error_icon);
        lnrVideoInfo = findViewById(R.id.lnrVideoInfo);
        errorButton.setEnabled(false);
        errorButton.setVisibility(View.INVISIBLE);
        bufferingIcon = findViewById(R.id.loading_icon);

        // Spinner and controls start hidden; nothing is loaded until playVideo runs.
        showLoadingIcon(false);
        showControls(false);

        findViewById(R.id.player_region).setFitsSystemWindows(false);

        // Portrait is locked until onInitializationSuccess switches to sensor orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recyclerView = findViewById(R.id.recyclerVideos);
        recyclerView.setHasFixedSize(true);
        pb = findViewById(R.id.pb);
        tvNotAvailable = findViewById(R.id.tvNotAvailable);

        if (getIntent() != null) {
            // Missing extra defaults to false, which routes back presses through
            // super.onBackPressed().
            isFromVideoScreen = getIntent().getBooleanExtra("isFromVideoFragment", false);
        }
        layoutManager = Utility.getLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Fills the list from the database; it needs dbHelper and userdata set above.
        setVideoData();

        ivForward.setOnClickListener(v -> {
            if (player != null) {
                // A duration of zero or less means no media is loaded yet, so the skip is ignored.
                if (player.getDuration() <= 0)
                    return;

                // Forward skip of 10000 ms; from 42000 ms it seeks to 52000 ms.
                long time = player.getCurrentTime() + 10000;   // 10sec

                player.seekTo(time);
            }
        });

        ivBackWord.setOnClickListener(v -> {
            if (player != null) {
                if (player.getDuration() <= 0)
                    return;

                // Backward skip of 10000 ms; from 42000 ms it seeks to 32000 ms.
                long time = player.getCurrentTime() - 10000;   // 10sec

                player.seekTo(time);
            }
        });


        // After a pressed toggle forces landscape, this listener waits for the device itself to
        // leave portrait before returning orientation to the sensor.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat, and it carries no
                // angle to test.
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }

                // The first reading outside the portrait bands disarms the listener, so the unlock
                // below is scheduled only once per arming.
                if (!isPortrait(rotation)) {
                    mOrientationEventListener.disable();
                    // Clearing the flag lets the configuration change from a later real rotation
                    // toggle the layout again.
                    Utility.isCalled = false;
                    Handler handler = new Handler();
                    // The 1.5 s delay keeps the forced landscape lock in place while the device
                    // settles, then rotation follows the sensor again.
                    handler.postDelayed(() -> {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    }, 1500);

                }
            }
        };
    }

    private void setVideoData() {

        // Zero rows leads to the empty branch, which hides the list and shows the not-available
        // message.
        if (dbHelper.getDownloadVideos(userdata.getUserId()).size() > 0) {
            if (videoList != null && !videoList.isEmpty()) {
                videoList.clear();
            } else {
                videoList = new ArrayList<>();
            }

            // The list from the database replaces the field, so the adapter below gets that new
            // list.
            videoList = dbHelper.getDownloadVideos(userdata.getUserId());

            // Reversed in place, so the list shows the query rows in the opposite order.
            Collections.reverse(videoList);
            // The adapter is built only once; later reloads swap its list and redraw all rows.
            if (adapter == null) {
                adapter = new DownloadedVideosAdapter(this, videoList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setList(videoList);
                adapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
            tvNotAvailable.setVisibility(View.GONE);
        } else {
            // Clearing keeps the field non-null for onDeleteClick's size check.
            videoList.clear();
            recyclerView.setVisibility(View.GONE);
            tvNotAvailable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initialization() {
        // Sets up the shared toolbar from BaseActivity: the menu icon shows a back arrow and
        // becomes the back action, and search and the stock back icon are hidden.
        tvHeader.setText("My Downloads");
        imgSerach.setVisibility(View.GONE);
        imgMenu.setVisibility(View.VISIBLE);
        imgMenu.setImageResource(R.drawable.top_back);
        imgBack.setVisibility(View.GONE);

        imgMenu.setOnClickListener(v -> {
            // Same split as onBackPressed, minus its fullscreen handling.
            if (isFromVideoScreen) {
                finish();
                goPrevious();
            } else {
                onBackPressed();
            }
        });
    }

    private void initControls() {
        try {
            topPanel = findViewById(R.id.topPanel);
            volumeSeekbar = findViewById(R.id.seekbar1);
            ivTopBack = findViewById(R.id.ivTopBack);
            speedControlButton = findViewById(R.id.speed_control_button);
            ivTopBack.setOnClickListener(v -> {
                onBackPressed();
            });

            speedControlButton.setOnClickListener(v -> {
                showSpeedControlDialog();
            });

            // The volume bar controls the music stream, which is the stream the seek bar range and
            // progress are read from here.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // Progress is set before the listener is attached, so this first sync does not write
            // the volume back.
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Flags 0 changes the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e) {
            // A missing view or service here only prints the stack trace; the activity keeps
            // running without these controls.
            e.printStackTrace();
        }
    }

    private boolean isPortrait(int rotation) {
        // Readings from 315 to 360 and from 0 to 45, both inclusive, count as portrait. Landscape
        // readings, near 90 and 270, do not.
        return ((rotation >= 315 && rotation <= 360) || (rotation >= 0 && rotation <= 45));
    }


    private void showSpeedControlDialog() {
        // Choosing a speed only asks the player to change; the index and button label update when
        // onPlaybackSpeedChanged fires. With no player, the dialog just closes.
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(allowedSpeedStrList, chosenSpeedIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (player != null) {
                                    float speed = allowedSpeedList[i];
                                    player.setPlaybackSpeed(speed);
                                }
                                dialogInterface.dismiss();
                            }
                        })
                .setTitle("Choose playback speed")
                .show();
    }

    private void showLoadingIcon(boolean enabled) {
        // bringToFront keeps the spinner drawn above the player surface.
        if (enabled) {
            bufferingIcon.setVisibility(View.VISIBLE);
            bufferingIcon.bringToFront();
        } else {
            // INVISIBLE rather than GONE, so the spinner keeps its layout space.
            bufferingIcon.setVisibility(View.INVISIBLE);
            bufferingIcon.requestLayout();
        }
    }

    private void showControls(boolean show) {
        // INVISIBLE keeps every control's space in the layout, so showing them again does not
        // shift the player.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        playPauseButton.setVisibility(visibility);
        findViewById(R.id.bottom_panel).setVisibility(visibility);
        topPanel.setVisibility(visibility);
        // Stored so a tap on the player region can flip the state.
        controlsShowing = show;

        ivBackWord.setVisibility(visibility);
        ivForward.setVisibility(visibility);
    }

    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Taps before initialization finishes are ignored.
            if (player == null) {
                return;
            }
            // Uses the state last reported by the player or set by the preview listener, not the
            // button image.
            if (playWhenReady) {
                player.setPlayWhenReady(false);

            } else {
                player.setPlayWhenReady(true);
            }
        }
    };

    private View.OnClickListener playerTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showControls(!controlsShowing);
            // In fullscreen the system bars follow the controls: shown with them, hidden with
            // them.
            if (isLandscape) {
                showSystemUi(controlsShowing);
            }
        }
    };

    /**
     * Tick counters for onProgress; both start at 0 and are not reset when another video is
     * loaded.
     */
    private int secondPRogress = 0;
    private int progres = 0;


    private VdoPlayer.PlaybackEventListener playbackListener = new VdoPlayer.PlaybackEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Stored first so the play/pause listener and the icon update below both see the new
            // value.
            DownloadedVideosActivity.this.playWhenReady = playWhenReady;
            // At the end, play/pause is hidden and replay shown; replay seeks to 0 and enables
            // play/pause again.
            if (playbackState == VdoPlayer.STATE_ENDED) {
                playPauseButton.setEnabled(false);
                playPauseButton.setVisibility(View.INVISIBLE);
                replayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replayButton.setVisibility(View.INVISIBLE);
                        if (player != null) {
                            player.seekTo(0);
                            playPauseButton.setEnabled(true);
                        }
                    }
                });
                replayButton.setEnabled(true);
                replayButton.setVisibility(View.VISIBLE);

                // Next stays hidden here; onMediaEnded is where it becomes visible.
                ivNext.setVisibility(View.GONE);
                ivNext.setEnabled(true);

                ivForward.setVisibility(View.GONE);
                ivBackWord.setVisibility(View.GONE);
            } else {
                // Buffering shows the spinner and hides replay; READY hides the spinner; any other
                // state leaves the spinner as it was.
                boolean showIcon = (playbackState == VdoPlayer.STATE_BUFFERING);
                if (showIcon) {
                    showLoadingIcon(true);
                    replayButton.setVisibility(View.INVISIBLE);
                    ivNext.setVisibility(View.GONE);
                } else if (playbackState == VdoPlayer.STATE_READY) {
                    showLoadingIcon(false);
                }
            }

            // The icon shows the action the next tap performs: pause while playing, play while
            // paused.
            if (playWhenReady) {
                playPauseButton.setImageResource(R.drawable.v_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.v_play);
            }
        }

        @Override
        public void onBufferUpdate(long buffered) {
            // Buffered position in milliseconds, cast to int like the primary progress; the cast
            // holds up to Integer.MAX_VALUE ms, about 24.8 days.
            seekBar.setSecondaryProgress((int) buffered);
        }

        @Override
        public void onSeekTo(long position) {
            seekBar.setProgress((int) position);
        }

        @Override
        public void onProgress(long progress) {
            // The seek bar and elapsed time label follow each progress callback.
            seekBar.setProgress((int) progress);
            currTime.setText(VdoUtils.digitalClockTime((int) progress));

            // progres counts every callback; secondPRogress counts up to a limit that depends on
            // speed.
            progres += 1;

            secondPRogress += 1;
            float speed = allowedSpeedList[chosenSpeedIndex];
            // The limit is 20 divided by the speed, truncated: 1x gives 20, 1.25x 16, 1.5x 13,
            // 1.75x 11, 2x 10.
            int speedTime = (int) (20f / (speed));

            if (secondPRogress == speedTime) {
                secondPRogress = 0;
                // Integer division halves the tick count before scaling: 41 ticks gives 20 and so
                // 20000.
                lastDuration = (progres / 2) * 1000;
            }
        }

        @Override
        public void onPlaybackSpeedChanged(float speed) {
            // The reported speed is mapped to an array index with VdoUtils.getClosestFloatIndex,
            // and the label at that index is shown.
            chosenSpeedIndex = VdoUtils.getClosestFloatIndex(allowedSpeedList, speed);
            TextView speedControlButton = findViewById(R.id.speed_control_button);
            speedControlButton.setText(allowedSpeedStrList[chosenSpeedIndex]);
        }

        @Override
        public void onLoading(VdoPlayer.VdoInitParams vdoInitParams) {
            showLoadingIcon(true);
        }

        @Override
        public void onLoaded(VdoPlayer.VdoInitParams vdoInitParams) {
            showLoadingIcon(false);
            if (player != null) {
                // A zero duration leaves the label and seek bar max unchanged.
                if (player.getDuration() != 0) {//Video Duration
                    duration.setText(VdoUtils.digitalClockTime((int) player.getDuration()));
                    seekBar.setMax((int) player.getDuration());
                }
            }
            seekBar.setEnabled(true);
            // The preview listener is attached here because its callbacks call methods on player,
            // which exists by now.
            seekBar.addOnPreviewChangeListener(onPreviewChangeListener);
            playPauseButton.setEnabled(true);
            playPauseButton.setOnClickListener(playPauseListener);

            if (player != null) {
                // Playback starts right after loading; the controls stay hidden until the user
                // taps the player.
                player.setPlayWhenReady(true);
                showControls(false);
                // pushDuration is cast to long before it is multiplied by 1000, so 12.7 becomes
                // 12000 ms; when it is not positive the start position is curentTimne instead.
                if (pushDuration > 0 && player != null && pushDuration <= player.getDuration() - 1000) {
                    player.seekTo((long) pushDuration * 1000);
                    showControls(false);
                } else {
                    player.seekTo(curentTimne);
                    showControls(false);
                }
            }
        }

        @Override
        public void onMediaEnded(VdoPlayer.VdoInitParams vdoInitParams) {
            showLoadingIcon(false);
            ivNext.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription description) {
            // Both error callbacks only stop the spinner; no message or retry is shown.
            showLoadingIcon(false);
        }

        @Override
        public void onLoadError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
            showLoadingIcon(false);
        }

        @Override
        public void onTracksChanged(Track[] tracks, Track[] tracks1) {
        }
    };

    private PreviewView.OnPreviewChangeListener onPreviewChangeListener = new PreviewView.OnPreviewChangeListener() {
        @Override
        public void onStartPreview(PreviewView previewView, int progress) {
            // Starting a scrub marks playback as paused and shows the play icon while the preview
            // follows the thumb.
            seekBar.showPreview();
            playWhenReady = false;
            playPauseButton.setImageResource(R.drawable.v_play);
            txtCurrentDuration.setText(VdoUtils.digitalClockTime(progress));

        }

        @Override
        public void onStopPreview(PreviewView previewView, int progress) {
            // Releasing the thumb resumes playback and seeks to the released position.
            playWhenReady = true;
            player.setPlayWhenReady(playWhenReady);
            playPauseButton.setImageResource(R.drawable.v_pause);
            seekBar.hidePreview();
            player.seekTo(progress);
            txtCurrentDuration.setText(VdoUtils.digitalClockTime(progress));

        }

        @Override
        public void onPreview(PreviewView previewView, int progress, boolean fromUser) {
            // Only user drags seek the player; progress set by playback callbacks arrives with
            // fromUser false and is ignored.
            if (fromUser) {
                // set sync seekbar progress to player's current time
                player.seekTo(progress);
                player.setPlayWhenReady(false);
            }
        }
    };




    @Override
    public void onInitializationSuccess(VdoPlayer.PlayerHost playerHost, VdoPlayer vdoPlayer, boolean wasRestored) {
        // The listener is registered on each new player, so every playVideo call wires the new
        // instance again.
        player = vdoPlayer;
        player.addPlaybackEventListener(playbackListener);

        showLoadingIcon(false);
        // Player-region taps and the fullscreen button are wired only once a player exists.
        findViewById(R.id.player_region).setOnClickListener(playerTapListener);

        fullscreen_toggle_button = findViewById(R.id.fullscreen_toggle_button);
        fullscreen_toggle_button.setOnClickListener(fullscreenToggleListener);

        // Controls are shown and rotation is opened to the sensor once the player is ready.
        showControls(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


        VdoPlayer.VdoInitParams vdoInitParams;


        // playVideo sets mediaId before each initialize, so downloads take the offline path; the
        // OTP path is used only while mediaId is null.
        if (this.mediaId != null) {
            // create init params using offline media id
            vdoInitParams = VdoPlayer.VdoInitParams.createParamsForOffline(mediaId);
        } else {
            vdoInitParams = VdoPlayer.VdoInitParams.createParamsWithOtp(mOtp, mPlaybackInfo);
        }
        // Loading is asynchronous: onLoading, then onLoaded or onLoadError, arrive on
        // playbackListener.
        player.load(vdoInitParams);

    }

    @Override
    public void onInitializationFailure(VdoPlayer.PlayerHost playerHost, ErrorDescription errorDescription) {
        // Initialization failure only shows the error icon; the button stays disabled.
        showLoadingIcon(false);
        errorButton.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener fullscreenToggleListener = view -> {
        // view.isPressed() separates a touch on the button from the performClick() in
        // onConfigurationChanged. A pressed click forces the new orientation and sets the flag; an
        // unpressed one only changes the layout to match a rotation that already happened.
        if (view.isPressed()) {
            Utility.isCalled = true;
        } else {
            Utility.isCalled = false;
        }
        showFullScreen(!isLandscape, view.isPressed());
        // isLandscape flips after the layout change, so showFullScreen gets the target state as
        // its argument.
        isLandscape = !isLandscape;

        int imgRes = isLandscape ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen;
        ImageButton fullscreenToggle = findViewById(R.id.fullscreen_toggle_button);
        fullscreenToggle.setImageResource(imgRes);

    };


    /**
     * Public entry point for starting a download. It reveals the player area, fills the titles,
     * releases any current player and resets the seek bar, time labels and speed, then initializes
     * the fragment, which answers through onInitializationSuccess.
     */
    public void playVideo(String mediaId, String videoname, String subjectHeading) {
        // The slide-down animation runs only the first time the hidden player area is shown.
        if (rlVideoView.getVisibility() == View.GONE) {
            Animation animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            rlVideoView.setVisibility(View.VISIBLE);
            rlVideoView.setAnimation(animSlideDown);
        }
        if (!TextUtils.isEmpty(videoname))
            tvTopicName.setText(videoname);

        if (!TextUtils.isEmpty(subjectHeading))
            tvVideoAuthor.setText(subjectHeading);

        hideToolBar();
        // The old player is stopped and released before re-initializing, and the UI is reset to
        // 00:00 at 1x.
        if (player != null) {
            player.stop();
            player.release();
            currTime.setText("00:00");
            duration.setText("00:00");
            seekBar.setProgress(0);
            chosenSpeedIndex = 0;
            speedControlButton.setText(allowedSpeedStrList[0]);
        }
        this.mediaId = mediaId;
        playerFragment.initialize(this);
    }

    /**
     * show is the target layout: true stretches the player over the whole screen and hides the
     * info panel and list; false restores the 200sdp portrait player. isPressed decides whether
     * orientation is forced as well, and whether a delayed unlock is scheduled.
     */
    private void showFullScreen(boolean show, boolean isPressed) {
        if (show) {

            // Landscape is forced only for a pressed toggle; a sensor-driven call leaves
            // orientation alone.
            if (isPressed) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            lnrVideoInfo.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams rlVideoViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rlVideoView.setLayoutParams(rlVideoViewParams);

            // make player match full screen
            RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // An ABOVE anchor of 0 names no sibling, so the player is no longer held above the
            // info panel and fills the region.
            playerParams.addRule(RelativeLayout.ABOVE, 0);
            playerParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            playerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            playerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            playerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            findViewById(R.id.online_vdo_player_fragment).setLayoutParams(new RelativeLayout.LayoutParams(playerParams));
            findViewById(R.id.player_region).setFitsSystemWindows(true);
            // In fullscreen the volume bar widens to 150sdp, and the skip and next buttons move
            // further in (100sdp and 140sdp margins).
            RelativeLayout.LayoutParams llParam = new RelativeLayout.LayoutParams((int) (getResources().getDimension(R.dimen._150sdp)), RelativeLayout.LayoutParams.WRAP_CONTENT);
            llParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            volumeSeekbar.setLayoutParams(llParam);

            RelativeLayout.LayoutParams paramsForword = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsForword.setMarginEnd((int) (getResources().getDimension(R.dimen._100sdp)));
            paramsForword.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsForword.addRule(RelativeLayout.ALIGN_PARENT_END);

            RelativeLayout.LayoutParams paramsBackword = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsBackword.setMarginStart((int) (getResources().getDimension(R.dimen._100sdp)));
            paramsBackword.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams paramsNext = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsNext.setMarginEnd((int) (getResources().getDimension(R.dimen._140sdp)));
            paramsNext.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsNext.addRule(RelativeLayout.ALIGN_PARENT_END);

            ivForward.setLayoutParams(paramsForword);
            ivBackWord.setLayoutParams(paramsBackword);
            ivNext.setLayoutParams(paramsNext);

            // Controls start hidden after the switch; tapping the player shows them together with
            // the system bars.
            showControls(false);
            if (isPressed) {
                if (mOrientationEventListener != null) {
                    // The flag stays set while landscape is forced, so the resulting configuration
                    // change does not click the toggle a second time.
                    Utility.isCalled = true;
                    mOrientationEventListener.enable();
                }
                Handler handler = new Handler();
                // Three seconds later the flag is cleared, so a later device rotation can toggle
                // the layout again.
                handler.postDelayed(() -> {
                    Utility.isCalled = false;
                    if (!isPressed) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 3000);
            }

        } else {

            // Leaving fullscreen by a press forces portrait; the delayed block below then clears
            // the flag and opens rotation to the sensor.
            if (isPressed) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            lnrVideoInfo.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // The portrait layout returns to a 200sdp player height, with the player kept above
            // the info panel.
            RelativeLayout.LayoutParams rlVideoViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (getResources().getDimension(R.dimen._200sdp)));
            rlVideoView.setLayoutParams(rlVideoViewParams);

            RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            playerParams.addRule(RelativeLayout.ABOVE, R.id.lnrVideoInfo);
            findViewById(R.id.online_vdo_player_fragment).setLayoutParams(playerParams);
            findViewById(R.id.player_region).setFitsSystemWindows(false);
            // Padding is cleared together with fitsSystemWindows, so insets applied in fullscreen
            // do not stay.
            findViewById(R.id.player_region).setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams llParam = new RelativeLayout.LayoutParams((int) (getResources().getDimension(R.dimen._80sdp)), RelativeLayout.LayoutParams.WRAP_CONTENT);
            llParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            volumeSeekbar.setLayoutParams(llParam);

            showControls(false);
            // System bars are restored on leaving fullscreen, whatever the controls' state.
            showSystemUi(true);

            RelativeLayout.LayoutParams paramsForword = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsForword.setMarginEnd((int) (getResources().getDimension(R.dimen._50sdp)));
            paramsForword.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsForword.addRule(RelativeLayout.ALIGN_PARENT_END);

            RelativeLayout.LayoutParams paramsBackword = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsBackword.setMarginStart((int) (getResources().getDimension(R.dimen._50sdp)));
            paramsBackword.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams paramsNext = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsNext.setMarginEnd((int) (getResources().getDimension(R.dimen._80sdp)));
            paramsNext.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsNext.addRule(RelativeLayout.ALIGN_PARENT_END);

            ivForward.setLayoutParams(paramsForword);
            ivBackWord.setLayoutParams(paramsBackword);
            ivNext.setLayoutParams(paramsNext);

            if (isPressed) {
                // The 1.5 s delay keeps the portrait lock in place through the rotation back
                // before handing orientation to the sensor.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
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
     * false applies immersive fullscreen flags; true keeps only LAYOUT_STABLE, which brings the
     * bars back.
     */
    private void showSystemUi(boolean show) {

        if (!show) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    // shows the controls again when the navigation bar comes back
    private View.OnSystemUiVisibilityChangeListener uiVisibilityListener =
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // XOR gives the bits that changed since the last call, and the field is
                    // updated at once so the next call compares against this value.
                    int diff = mLastSystemUiVis ^ visibility;
                    mLastSystemUiVis = visibility;
                    // Controls reappear only when the hide-navigation bit changed and is now
                    // clear, meaning the bar has just come back; other flag changes are ignored.
                    if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                            && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        showControls(true);
                    }
                }
            };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // A configuration change with the flag clear is treated as a sensor rotation, and the
            // toggle is clicked in code. While a pressed toggle or back press has set the flag,
            // the change is ignored.
            if (fullscreen_toggle_button != null && !Utility.isCalled)
                fullscreen_toggle_button.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDeleteClick(final int position) {
        final AlertDialog.Builder builder;

        // The Material light alert theme is used from Lollipop on; older versions get the default
        // dialog.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);

        builder.setTitle("Delete Video")
                .setMessage("Are you sure you want to delete this video?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Each download is stored under the app's external files directory as
                        // offlineVdos/<hashcode>, so the video's hashcode names its folder.
                        String folder = getExternalFilesDir(null).getPath() + File.separator +
                                "offlineVdos" +
                                File.separator +
                                videoList.get(position).getHashcode();

                        File directory = new File(folder);
                        // A missing folder is skipped, and the database row is still deleted.
                        if (directory.exists()) {
                            deleteRecursive(directory);
                        }

                        // The row is removed for this hashcode and this user only.
                        dbHelper.deleteDownloadedVideo(videoList.get(position).getHashcode(), userdata.getUserId());

                        videoList.remove(0);
                        // The list is reloaded from the database, so it reflects the deletion.
                        setVideoData();

                        // If videos remain and something had been played, the first one in the
                        // list starts; otherwise the activity is recreated to reset the player.
                        if (videoList.size() > 0 && mediaId != null) {
                            playVideo(videoList.get(0).getHashcode(), videoList.get(0).getVideoname(), videoList.get(0).getCategoryname());
                        } else {
                            recreate();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Removes a file, or a folder and everything under it, depth first.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // A child folder's first delete() returns false while it still holds files; the
            // recursive call then empties it and deletes it.
            for (File child : fileOrDirectory.listFiles()) {
                child.delete();
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back leaves fullscreen instead of the screen: the flag is set so the
        // forced portrait change does not re-click the toggle, and showFullScreen schedules the
        // unlock.
        if (isLandscape) {
            Utility.isCalled = true;
            showFullScreen(!isLandscape, true);
            isLandscape = !isLandscape;
            int imgRes = isLandscape ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen;
            ImageButton fullscreenToggle = findViewById(R.id.fullscreen_toggle_button);
            fullscreenToggle.setImageResource(imgRes);
        } else {
            // Outside fullscreen, back closes the screen; when launched with the
            // isFromVideoFragment extra, super.onBackPressed() is skipped.
            if (isFromVideoScreen) {
                finish();
                goPrevious();
            } else {
                super.onBackPressed();
                finish();
                goPrevious();
            }
        }
    }
}
