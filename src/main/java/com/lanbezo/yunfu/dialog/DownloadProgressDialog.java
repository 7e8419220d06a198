/*
 * Dialog with one progress bar; setProgress passes the value straight to it, so callers use the
 * bar's range from the layout.
 */
package com.lanbezo.yunfu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.lanbezo.fuji.R;

public class DownloadProgressDialog extends Dialog {

    private final ProgressBar progressBar;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_download_progress);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
