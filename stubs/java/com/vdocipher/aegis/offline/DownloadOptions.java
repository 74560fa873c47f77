// Stand-in for com.vdocipher.aegis.offline.DownloadOptions of the VdoCipher player SDK (DRM video
// player and offline downloads): what can be downloaded for one video.
package com.vdocipher.aegis.offline;

import com.vdocipher.aegis.media.MediaInfo;

public class DownloadOptions {

    final MediaInfo mediaInfo;

    DownloadOptions(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
