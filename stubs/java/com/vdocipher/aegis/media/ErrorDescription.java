// Stand-in for com.vdocipher.aegis.media.ErrorDescription of the VdoCipher player SDK
// (DRM video player and offline downloads): an error reported by the player or the downloader.
package com.vdocipher.aegis.media;

public class ErrorDescription {

    public final int errorCode;
    public final String errorMsg;
    public final int httpStatusCode;

    public ErrorDescription(int errorCode, String errorMsg, int httpStatusCode) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMsg + ", httpStatusCode: " + httpStatusCode;
    }
}
