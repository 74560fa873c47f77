// Stand-in for com.vdocipher.aegis.offline.OptionsDownloader of the VdoCipher player SDK (DRM
// video player and offline downloads): finds what can be downloaded for an OTP and playbackInfo.
package com.vdocipher.aegis.offline;

import android.os.Handler;
import android.os.Looper;

import com.vdocipher.aegis.media.ErrorDescription;
import com.vdocipher.aegis.media.MediaInfo;

public class OptionsDownloader {

    private static final int ERROR_BAD_PLAYBACK_INFO = 2001;

    public OptionsDownloader() {
    }

    /** The callback runs on the main thread, whatever thread this is called from. */
    public void downloadOptionsWithOtp(String otp, String playbackInfo, Callback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            DownloadOptions options = new DownloadOptions(MediaInfo.fromPlaybackInfo(playbackInfo));
            mainHandler.post(() -> callback.onOptionsReceived(options));
        } catch (IllegalArgumentException e) {
            ErrorDescription error = new ErrorDescription(ERROR_BAD_PLAYBACK_INFO, e.getMessage(), 0);
            mainHandler.post(() -> callback.onOptionsNotReceived(error));
        }
    }

    public interface Callback {

        void onOptionsReceived(DownloadOptions options);

        void onOptionsNotReceived(ErrorDescription errorDescription);
    }
}
