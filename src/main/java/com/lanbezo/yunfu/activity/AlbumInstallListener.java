/*
 * Turns install results for AlbumDetailsActivity into analytics events. Result 1 also starts
 * installing the package named by R.string.package_name. Results 2 and 3 are only recorded, and
 * any other value is ignored.
 */
package com.lanbezo.yunfu.activity;

import com.lanbezo.fuji.R;
import com.lanbezo.yunfu.InstallResultListener;
import com.lanbezo.yunfu.Installer;
import com.umeng.analytics.MobclickAgent;

class AlbumInstallListener implements InstallResultListener {

    final AlbumDetailsActivity activity;

    AlbumInstallListener(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result) {
        switch (result) {
            case 1: // installed via adb
                // The install is started only while the album screen is resumed. The success event
                // is recorded either way.
                if (activity.resumed) {
                    Installer.getInstance().install(activity,
                            activity.getString(R.string.package_name));
                }
                MobclickAgent.onEvent(activity, "v3_adb_install_success");
                break;
            case 2: // handed to the system installer
                MobclickAgent.onEvent(activity, "v3_install_system_ui");
                break;
            case 3: // install failed
                MobclickAgent.onEvent(activity, "install_failed");
                break;
            default:
                break;
        }
    }
}
