// Stand-in for com.vdocipher.aegis.offline.DownloadStatus of the VdoCipher player SDK (DRM video
// player and offline downloads): a snapshot of one download.
package com.vdocipher.aegis.offline;

import com.vdocipher.aegis.media.MediaInfo;

public class DownloadStatus {

    public final MediaInfo mediaInfo;
    public final int downloadPercent;
    public final int reason;
    final int status;

    DownloadStatus(MediaInfo mediaInfo, int status, int downloadPercent, int reason) {
        this.mediaInfo = mediaInfo;
        this.status = status;
        this.downloadPercent = downloadPercent;
        this.reason = reason;
    }
}
