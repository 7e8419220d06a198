/*
 * Yes/no dialog about downloading a video. Yes starts the download of the given status through
 * DownloadManager and then tells the pause listener to continue; either button dismisses it.
 */
package com.lanbezo.yunfu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lanbezo.fuji.R;
import com.lanbezo.yunfu.model.VideoDownloadStatus;
import com.lanbezo.yunfu.util.DownloadManager;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final VideoDownloadStatus video;
    private PauseListener pauseListener;

    public ConfirmDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside, VideoDownloadStatus video) {
        super(context, R.style.dialog);
        this.video = video;
        setContentView(R.layout.dialog_confirm);
        // A cancel by the back key or by a touch outside closes the dialog without starting a
        // download or calling the listener.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        findViewById(R.id.confirm_yes).setOnClickListener(this);
        findViewById(R.id.confirm_no).setOnClickListener(this);
    }

    /**
     * Must be set before yes can be clicked; onClick calls it without a null check.
     */
    public void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_yes) {
            DownloadManager.getInstance().download(getContext(), video);
            pauseListener.onContinue();
        }
        dismiss();
    }
}
