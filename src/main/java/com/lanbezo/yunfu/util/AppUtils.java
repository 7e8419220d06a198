/*
 * Static helpers that read the running app's own package data from the PackageManager: the channel
 * string in the manifest meta-data, the package info and version name, and whether the channel
 * calls for an update check.
 */
package com.lanbezo.yunfu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getChannel(Context context) {
        try {
            // Reads the UMENG_CHANNEL meta-data entry of this app's own package. A
            // NameNotFoundException would mean the running package cannot be found, so it is
            // rethrown unchecked.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // a store that updates the app itself needs no update check of ours
    public static boolean shouldUpdate(String channel, Context context) {
        // True for any channel that is not in AppConfig.storeChannels, including every channel
        // before the config has loaded.
        return !AppConfig.storeChannels.contains(channel);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }
}
