/*
 * When the download confirm dialog reports "continue", shows a fresh progress dialog. It is stored
 * on the activity so that later download events update it and dismiss it.
 */
package com.lanbezo.yunfu.activity;

import com.lanbezo.yunfu.dialog.DownloadProgressDialog;
import com.lanbezo.yunfu.dialog.PauseListener;

class PlayerPauseListener implements PauseListener {

    final PlayerActivity activity;

    PlayerPauseListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContinue() {
        // Replaces any earlier dialog reference without dismissing the old dialog.
        activity.downloadDialog = new DownloadProgressDialog(
                activity);
        activity.downloadDialog.show();
    }
}
