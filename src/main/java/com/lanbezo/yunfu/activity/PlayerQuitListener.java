/*
 * Closes the player when the error dialog opened by onPlayError reports "quit".
 */
package com.lanbezo.yunfu.activity;

import com.lanbezo.yunfu.dialog.QuitListener;

class PlayerQuitListener implements QuitListener {

    final PlayerActivity activity;

    PlayerQuitListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQuit() {
        activity.finish();
    }
}
