/*
 * Handles delayed messages for PlayerActivity through the weak reference kept by WeakHandler. Once
 * the activity has been collected, messages are dropped. Code 296 dismisses and clears the wait
 * dialog, code 295 dismisses the download confirm dialog, and any other code is ignored.
 */
package com.lanbezo.yunfu.activity;

import android.os.Message;

import com.lanbezo.yunfu.WeakHandler;

class PlayerHandler extends WeakHandler {

    public PlayerHandler(PlayerActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        PlayerActivity activity = (PlayerActivity) ref.get();
        if (activity != null) {
            switch (msg.what) {
                case 296:
                    if (activity.waitDialog != null) {
                        activity.waitDialog.dismiss();
                        // Clearing the field makes a repeated 296 do nothing.
                        activity.waitDialog = null;
                    }
                    break;
                case 295:
                    if (activity.confirmDialog != null) {
                        // The confirmDialog reference is kept after dismissing it, unlike
                        // waitDialog.
                        activity.confirmDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
