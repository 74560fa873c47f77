// Stand-in for com.vdocipher.aegis.offline.DownloadSelections of the VdoCipher player SDK (DRM
// video player and offline downloads): the tracks chosen from a video's download options.
package com.vdocipher.aegis.offline;

public class DownloadSelections {

    final DownloadOptions downloadOptions;
    final int[] trackIndices;

    public DownloadSelections(DownloadOptions downloadOptions, int[] trackIndices) {
        this.downloadOptions = downloadOptions;
        this.trackIndices = trackIndices;
    }
}
