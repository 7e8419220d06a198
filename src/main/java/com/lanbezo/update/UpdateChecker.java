/*
 * Asks the server for update.json. When autoPopup is set and the reply's versionCode exceeds the
 * installed one, it shows the reply's versionName and message, and OK downloads this app's own
 * package for the system installer.
 */
package com.lanbezo.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanbezo.yunfu.Installer;
import com.lanbezo.yunfu.data.ContentRepository;
import com.lanbezo.yunfu.util.AppUtils;
import com.wukongtv.http.JsonResponseHandler;

import org.json.JSONObject;

public class UpdateChecker {

    // wifiOnly: the app passes false and every network is used
    public static void check(final boolean autoPopup, boolean wifiOnly, final Context context) {
        ContentRepository.getInstance().get(context, "update.json", new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject body, boolean cached) {
                // optInt gives 0 for a missing versionCode, so no update is offered then; with
                // autoPopup false the reply is ignored.
                if (autoPopup && body.optInt("versionCode") > AppUtils.getPackageInfo(context).versionCode) {
                    offer(context, body);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
            }
        });
    }

    static void offer(final Context context, JSONObject update) {
        new AlertDialog.Builder(context)
                .setTitle(update.optString("versionName"))
                .setMessage(update.optString("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With shell false pm is never tried and the system installer always
                        // opens; with no listener, the outcome is not reported.
                        Installer.getInstance().fetch(context, context.getPackageName(), false, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
