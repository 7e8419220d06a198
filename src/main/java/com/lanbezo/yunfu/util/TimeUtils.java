/*
 * Converts milliseconds to fractional minutes and formats a millisecond count as clock text.
 */
package com.lanbezo.yunfu.util;

public class TimeUtils {

    public static double toMinutes(long ms) {
        return ms / 60000.0;
    }

    /**
     * For example, 3,725,000 ms gives 1:02:05 and 65,000 ms gives 01:05; any remainder below a
     * second is dropped.
     */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
