// Stand-in for com.vdocipher.aegis.media.MediaInfo of the VdoCipher player SDK (DRM video player
// and offline downloads): id, title and length (ms) of a video.
package com.vdocipher.aegis.media;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MediaInfo {

    public final String mediaId;
    public final String title;
    public final long duration;

    public MediaInfo(String mediaId, String title, long duration) {
        this.mediaId = mediaId;
        this.title = title;
        this.duration = duration;
    }

    /**
     * Reads the playbackInfo the video server issues with an OTP: Base64 of a JSON object
     * {"videoId":"<hash>","duration":<seconds>}. The video id serves as the title.
     *
     * @throws IllegalArgumentException if the string is not such a document
     */
    public static MediaInfo fromPlaybackInfo(String playbackInfo) {
        if (playbackInfo == null) {
            throw new IllegalArgumentException("No playbackInfo");
        }
        try {
            JSONObject info = new JSONObject(new String(Base64.decode(playbackInfo, Base64.DEFAULT),
                    StandardCharsets.UTF_8));
            String videoId = info.getString("videoId");
            return new MediaInfo(videoId, videoId, Math.round(info.getDouble("duration") * 1000));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid playbackInfo: " + e.getMessage(), e);
        }
    }
}
