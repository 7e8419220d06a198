/*
 * Polls on the main looper with message 320 every 200 ms until the home settings exist, then opens
 * AlbumDetailsActivity with them and finishes ShowActivity. Other messages are ignored, and
 * polling stops once the activity is gone.
 */
package com.lanbezo.yunfu.activity;

import android.os.Message;

import com.lanbezo.yunfu.WeakHandler;
import com.lanbezo.yunfu.model.AppSettings;

class ShowHandler extends WeakHandler {

    ShowHandler(ShowActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ShowActivity activity = (ShowActivity) ref.get();
        if (activity != null && msg.what == 320) {
            AppSettings settings = ShowActivity.appConfig;
            if (settings == null) {
                // the home has not answered yet: ask again a little later
                sendEmptyMessageDelayed(320, 200);
                return;
            }
            activity.launchAlbumDetails(settings.hasMore, settings.position, settings.type,
                    settings.name, AlbumDetailsActivity.class);
            activity.finish();
        }
    }
}
