// Stand-in for com.vdocipher.aegis.player.VdoPlayerFragment of the VdoCipher player SDK (DRM video
// player and offline downloads): the platform fragment that hosts the player and its video surface.
package com.vdocipher.aegis.player;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vdocipher.aegis.media.ErrorDescription;

public class VdoPlayerFragment extends Fragment implements VdoPlayer.PlayerHost {

    private static final int ERROR_NOT_ATTACHED = 1001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ClockPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The video surface: the stand-in renders no frames, so it stays black.
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setBackgroundColor(Color.BLACK);
        return surface;
    }

    /** Creates a new player and hands it to the listener on the main thread. */
    public void initialize(VdoPlayer.InitializationListener listener) {
        final Activity activity = getActivity();
        handler.post(() -> {
            if (activity == null) {
                listener.onInitializationFailure(this,
                        new ErrorDescription(ERROR_NOT_ATTACHED, "Player fragment is not attached", 0));
                return;
            }
            player = new ClockPlayer(activity.getApplicationContext());
            listener.onInitializationSuccess(this, player, false);
        });
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
