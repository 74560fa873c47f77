package com.valvorix.utils;

import android.os.Environment;

import java.util.Locale;

/**
 * Helpers for the video players and downloads.
 */
public final class VdoUtils {

    private VdoUtils() {
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String digitalClockTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Index of the element of values nearest to target.
     */
    public static int getClosestFloatIndex(float[] values, float target) {
        int closest = 0;
        for (int i = 1; i < values.length; i++) {
            if (Math.abs(values[i] - target) < Math.abs(values[closest] - target)) {
                closest = i;
            }
        }
        return closest;
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
