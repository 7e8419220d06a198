// Stand-in for the outside analytics SDK: takes the calls the app makes and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void c(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /**
     * onResume and onPause are empty here, whereas the Umeng SDK uses them to track sessions.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Events are dropped here; the Umeng SDK records them for upload.
     */
    public static void onEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event, String label) {
    }
}
