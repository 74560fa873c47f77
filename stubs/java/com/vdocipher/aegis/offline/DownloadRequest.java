// Stand-in for com.vdocipher.aegis.offline.DownloadRequest of the VdoCipher player SDK (DRM video
// player and offline downloads): a download of chosen tracks into a local folder.
package com.vdocipher.aegis.offline;

public class DownloadRequest {

    final DownloadSelections selections;
    final String localFolderPath;

    private DownloadRequest(DownloadSelections selections, String localFolderPath) {
        this.selections = selections;
        this.localFolderPath = localFolderPath;
    }

    public static class Builder {

        private final DownloadSelections selections;
        private final String localFolderPath;

        public Builder(DownloadSelections selections, String localFolderPath) {
            this.selections = selections;
            this.localFolderPath = localFolderPath;
        }

        public DownloadRequest build() {
            return new DownloadRequest(selections, localFolderPath);
        }
    }
}
