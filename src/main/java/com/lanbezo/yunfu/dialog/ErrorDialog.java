/*
 * Non-cancelable error dialog whose only button dismisses it and calls the quit listener. The back
 * key can't close it, so the listener must be set before it is shown.
 */
package com.lanbezo.yunfu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lanbezo.fuji.R;

public class ErrorDialog extends Dialog implements View.OnClickListener {

    private QuitListener quitListener;

    public ErrorDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_error);
        setCancelable(false);
        findViewById(R.id.error_quit).setOnClickListener(this);
    }

    public void setQuitListener(QuitListener quitListener) {
        this.quitListener = quitListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        quitListener.onQuit();
    }
}
