package com.valvorix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.valvorix.R;
import com.valvorix.models.HomeDataFreeResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.VdoCipherNewResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;
import com.vdocipher.aegis.media.ErrorDescription;
import com.vdocipher.aegis.media.Track;
import com.vdocipher.aegis.player.VdoPlayer;
import com.vdocipher.aegis.player.VdoPlayerFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays one demo video (extra "Data") full screen. As in SubjectDetailActivity, the OTP comes
 * from master/get-vdodata and the player starts once it has loaded.
 */
public class FullscreenPlayerActivity extends AppCompatActivity implements VdoPlayer.InitializationListener {

    private VdoPlayerFragment playerFragment;
    private VdoPlayer player;
    private String mOtp, mPlaybackInfo;

    private final VdoPlayer.PlaybackEventListener playbackListener = new VdoPlayer.PlaybackEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onBufferUpdate(long bufferedPositionMs) {
        }

        @Override
        public void onSeekTo(long positionMs) {
        }

        @Override
        public void onProgress(long positionMs) {
        }

        @Override
        public void onPlaybackSpeedChanged(float speed) {
        }

        @Override
        public void onLoading(VdoPlayer.VdoInitParams vdoInitParams) {
        }

        @Override
        public void onLoaded(VdoPlayer.VdoInitParams vdoInitParams) {
            player.setPlayWhenReady(true);
        }

        @Override
        public void onMediaEnded(VdoPlayer.VdoInitParams vdoInitParams) {
        }

        @Override
        public void onError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        }

        @Override
        public void onLoadError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
            Utility.showToast(errorDescription.toString(), FullscreenPlayerActivity.this);
        }

        @Override
        public void onTracksChanged(Track[] availableTracks, Track[] selectedTracks) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // block screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fullscreen_player);

        playerFragment = (VdoPlayerFragment) getFragmentManager().findFragmentById(R.id.fullscreen_player_fragment);

        HomeDataFreeResponse.HomeDataFreeData.Video video = (HomeDataFreeResponse.HomeDataFreeData.Video) getIntent().getExtras().get("Data");
        getOtp(video.getHashcode());
    }

    private void getOtp(String hashcode) {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, findViewById(android.R.id.content));
            return;
        }
        Utility.showProgress(this);
        SignUpResponse.SignUpData userData = SharedPreferenceUtil.getUserData(this, "user_data");
        Call<VdoCipherNewResponse> call = WebServiceCaller.getClient().wsGetVdoData(3, userData.getUserId(), userData.getRememberToken(), hashcode);
        call.enqueue(new Callback<VdoCipherNewResponse>() {
            @Override
            public void onResponse(Call<VdoCipherNewResponse> call, Response<VdoCipherNewResponse> response) {
                Utility.hideProgress();
                VdoCipherNewResponse resource = response.body();
                if (response.isSuccessful() && resource != null && resource.status == 1 && resource.data != null
                        && !TextUtils.isEmpty(resource.data.otp) && !TextUtils.isEmpty(resource.data.playBackInfo)) {
                    mOtp = resource.data.otp;
                    mPlaybackInfo = resource.data.playBackInfo;
                    playerFragment.initialize(FullscreenPlayerActivity.this);
                } else {
                    Utility.showToast("Something went wrong", FullscreenPlayerActivity.this);
                }
            }

            @Override
            public void onFailure(Call<VdoCipherNewResponse> call, Throwable t) {
                Utility.hideProgress();
                Utility.showToast(t.getMessage(), FullscreenPlayerActivity.this);
            }
        });
    }

    @Override
    public void onInitializationSuccess(VdoPlayer.PlayerHost playerHost, VdoPlayer player, boolean wasRestored) {
        this.player = player;
        player.addPlaybackEventListener(playbackListener);
        player.load(new VdoPlayer.VdoInitParams.Builder()
                .setOtp(mOtp)
                .setPlaybackInfo(mPlaybackInfo)
                .build());
    }

    @Override
    public void onInitializationFailure(VdoPlayer.PlayerHost playerHost, ErrorDescription errorDescription) {
        Utility.showToast(errorDescription.toString(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
