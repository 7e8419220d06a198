/*
 * Callback that ConfirmDialog invokes after its yes button has started a download.
 */
package com.lanbezo.yunfu.dialog;

public interface PauseListener {

    void onContinue();
}
