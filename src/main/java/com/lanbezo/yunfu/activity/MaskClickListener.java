/*
 * Closes QuitConfirmActivity with result code 1 for the caller's onActivityResult to read.
 */
package com.lanbezo.yunfu.activity;

import android.view.View;

class MaskClickListener implements View.OnClickListener {

    final QuitConfirmActivity activity;

    MaskClickListener(QuitConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(1);
        activity.finish();
    }
}
