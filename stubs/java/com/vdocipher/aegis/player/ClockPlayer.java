// Part of the stand-in for the VdoCipher player SDK (DRM video player and offline downloads): the
// VdoPlayer that VdoPlayerFragment hands out. It plays a clock instead of decoding video: after
// load it runs from 0 to the media's duration, reporting progress every half second.
package com.vdocipher.aegis.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vdocipher.aegis.media.ErrorDescription;
import com.vdocipher.aegis.media.MediaInfo;
import com.vdocipher.aegis.offline.DownloadStatus;
import com.vdocipher.aegis.offline.VdoDownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Never calls onTracksChanged or onError on its listeners, so they get no track list and no
 * playback errors, whereas the SDK's player reports the tracks of loaded media and playback
 * failures through these callbacks.
 */
final class ClockPlayer implements VdoPlayer {

    private static final int STATE_IDLE = 1;
    /** Wall-clock time between two progress reports. */
    private static final long TICK_MS = 500;
    private static final int ERROR_BAD_PLAYBACK_INFO = 2001;
    private static final int ERROR_NOT_DOWNLOADED = 2002;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlaybackEventListener> listeners = new ArrayList<>();
    private final Runnable tick = this::tick;

    private VdoInitParams params;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float speed = 1f;
    private long duration;
    private long currentTime;

    ClockPlayer(Context context) {
        this.context = context;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public void seekTo(long ms) {
        currentTime = Math.max(0, Math.min(ms, duration));
        notifyListeners(l -> l.onSeekTo(currentTime));
        if (state == STATE_READY || state == STATE_ENDED) {
            if (currentTime >= duration) {
                end();
                return;
            }
            if (state == STATE_ENDED) {
                setState(STATE_READY);
            }
            schedule();
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        final int reported = state;
        notifyListeners(l -> l.onPlayerStateChanged(playWhenReady, reported));
        schedule();
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        notifyListeners(l -> l.onPlaybackSpeedChanged(speed));
    }

    @Override
    public void addPlaybackEventListener(PlaybackEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePlaybackEventListener(PlaybackEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Online params take the duration from their playbackInfo; offline params take it from the
     * completed download of that media id, as the download manager recorded it.
     */
    @Override
    public void load(VdoInitParams params) {
        handler.removeCallbacks(tick);
        this.params = params;
        duration = 0;
        currentTime = 0;
        notifyListeners(l -> l.onLoading(params));
        setState(STATE_BUFFERING);
        if (params.offlineMediaId != null) {
            VdoDownloadManager.Query query = new VdoDownloadManager.Query();
            query.setFilterByStatus(VdoDownloadManager.STATUS_COMPLETED);
            VdoDownloadManager.getInstance(context).query(query, statuses -> {
                for (DownloadStatus status : statuses) {
                    if (status.mediaInfo.mediaId.equals(params.offlineMediaId)) {
                        loaded(params, status.mediaInfo.duration);
                        return;
                    }
                }
                loadFailed(params, new ErrorDescription(ERROR_NOT_DOWNLOADED,
                        "No downloaded copy of " + params.offlineMediaId, 0));
            });
        } else {
            try {
                long mediaDuration = MediaInfo.fromPlaybackInfo(params.playbackInfo).duration;
                handler.post(() -> loaded(params, mediaDuration));
            } catch (IllegalArgumentException e) {
                handler.post(() -> loadFailed(params,
                        new ErrorDescription(ERROR_BAD_PLAYBACK_INFO, e.getMessage(), 0)));
            }
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        params = null;
        state = STATE_IDLE;
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void loaded(VdoInitParams loadedParams, long mediaDuration) {
        if (params != loadedParams) {
            return;
        }
        duration = mediaDuration;
        currentTime = Math.min(currentTime, duration);
        notifyListeners(l -> l.onBufferUpdate(mediaDuration));
        setState(STATE_READY);
        notifyListeners(l -> l.onLoaded(loadedParams));
        schedule();
    }

    private void loadFailed(VdoInitParams failedParams, ErrorDescription error) {
        if (params != failedParams) {
            return;
        }
        params = null;
        state = STATE_IDLE;
        notifyListeners(l -> l.onLoadError(failedParams, error));
    }

    private void tick() {
        currentTime = Math.min(duration, currentTime + (long) (TICK_MS * speed));
        if (currentTime >= duration) {
            end();
            return;
        }
        final long position = currentTime;
        notifyListeners(l -> l.onProgress(position));
        handler.postDelayed(tick, TICK_MS);
    }

    private void end() {
        handler.removeCallbacks(tick);
        final VdoInitParams endedParams = params;
        final long end = duration;
        notifyListeners(l -> l.onProgress(end));
        setState(STATE_ENDED);
        notifyListeners(l -> l.onMediaEnded(endedParams));
    }

    private void setState(int newState) {
        state = newState;
        final boolean reported = playWhenReady;
        notifyListeners(l -> l.onPlayerStateChanged(reported, newState));
    }

    /** Runs the clock while the media is ready and playback is wanted. */
    private void schedule() {
        handler.removeCallbacks(tick);
        if (playWhenReady && state == STATE_READY) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /** Listener calls are posted to the main thread in the order they happen. */
    private void notifyListeners(Consumer<PlaybackEventListener> event) {
        handler.post(() -> {
            for (PlaybackEventListener listener : new ArrayList<>(listeners)) {
                event.accept(listener);
            }
        });
    }
}
