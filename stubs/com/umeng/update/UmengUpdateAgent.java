// Stand-in for a store's update service: it finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    /**
     * This is empty here, whereas Umeng's agent checks its server and may prompt the user to
     * update.
     */
    public static void update(Context context) {
    }
}
