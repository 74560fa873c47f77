// Stand-in for com.vdocipher.aegis.player.VdoPlayer of the VdoCipher player SDK (DRM video player
// and offline downloads): the player interface with its listeners and load parameters.
package com.vdocipher.aegis.player;

import com.vdocipher.aegis.media.ErrorDescription;
import com.vdocipher.aegis.media.Track;

public interface VdoPlayer {

    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Length of the loaded media in ms, 0 before it is loaded. */
    long getDuration();

    /** Playback position in ms. */
    long getCurrentTime();

    void seekTo(long ms);

    void setPlayWhenReady(boolean playWhenReady);

    void setPlaybackSpeed(float speed);

    void addPlaybackEventListener(PlaybackEventListener listener);

    void removePlaybackEventListener(PlaybackEventListener listener);

    void load(VdoInitParams params);

    void stop();

    void release();

    interface PlayerHost {
    }

    interface InitializationListener {

        void onInitializationSuccess(PlayerHost playerHost, VdoPlayer player, boolean wasRestored);

        void onInitializationFailure(PlayerHost playerHost, ErrorDescription errorDescription);
    }

    interface PlaybackEventListener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onBufferUpdate(long bufferedPosition);

        void onSeekTo(long position);

        void onProgress(long position);

        void onPlaybackSpeedChanged(float speed);

        void onLoading(VdoInitParams params);

        void onLoaded(VdoInitParams params);

        void onMediaEnded(VdoInitParams params);

        void onError(VdoInitParams params, ErrorDescription errorDescription);

        void onLoadError(VdoInitParams params, ErrorDescription errorDescription);

        void onTracksChanged(Track[] availableTracks, Track[] selectedTracks);
    }

    /** What to play: an OTP with its playbackInfo, or the downloaded copy of a media id. */
    class VdoInitParams {

        final String otp;
        final String playbackInfo;
        final String offlineMediaId;
        final String preferredCaptionsLanguage;

        private VdoInitParams(String otp, String playbackInfo, String offlineMediaId,
                              String preferredCaptionsLanguage) {
            this.otp = otp;
            this.playbackInfo = playbackInfo;
            this.offlineMediaId = offlineMediaId;
            this.preferredCaptionsLanguage = preferredCaptionsLanguage;
        }

        public static VdoInitParams createParamsForOffline(String mediaId) {
            return new VdoInitParams(null, null, mediaId, null);
        }

        public static VdoInitParams createParamsWithOtp(String otp, String playbackInfo) {
            return new VdoInitParams(otp, playbackInfo, null, null);
        }

        public static class Builder {

            private String otp;
            private String playbackInfo;
            private String preferredCaptionsLanguage;

            public Builder() {
            }

            public Builder setOtp(String otp) {
                this.otp = otp;
                return this;
            }

            public Builder setPlaybackInfo(String playbackInfo) {
                this.playbackInfo = playbackInfo;
                return this;
            }

            public Builder setPreferredCaptionsLanguage(String language) {
                this.preferredCaptionsLanguage = language;
                return this;
            }

            public VdoInitParams build() {
                return new VdoInitParams(otp, playbackInfo, null, preferredCaptionsLanguage);
            }
        }
    }
}
