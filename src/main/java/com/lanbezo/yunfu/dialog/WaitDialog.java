/*
 * Dialog that shows the dialog_wait layout in the dialog style and adds no behaviour beyond its
 * constructor.
 */
package com.lanbezo.yunfu.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lanbezo.fuji.R;

public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_wait);
    }
}
