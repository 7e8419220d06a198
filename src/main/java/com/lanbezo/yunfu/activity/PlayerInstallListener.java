/*
 * Turns install results for the player into analytics events. Result 1 starts installing the
 * package named by R.string.package_name and closes the player. Result 2 only closes it, and
 * result 3 is only recorded. Unlike the album listener, there is no check that the activity is
 * resumed.
 */
package com.lanbezo.yunfu.activity;

import com.lanbezo.fuji.R;
import com.lanbezo.yunfu.InstallResultListener;
import com.lanbezo.yunfu.Installer;
import com.umeng.analytics.MobclickAgent;

class PlayerInstallListener implements InstallResultListener {

    final PlayerActivity activity;

    PlayerInstallListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result) {
        switch (result) {
            case 1: // installed via adb
                MobclickAgent.onEvent(activity, "adb_install_success");
                Installer.getInstance().install(activity,
                        activity.getString(R.string.package_name));
                activity.finish();
                break;
            case 2: // handed to the system installer
                MobclickAgent.onEvent(activity, "install_system_ui");
                activity.finish();
                break;
            case 3: // install failed
                MobclickAgent.onEvent(activity, "install_failed");
                break;
            default:
                break;
        }
    }
}
