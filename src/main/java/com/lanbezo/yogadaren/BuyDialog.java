/*
 * Shows the buydialog layout, whose ok button only dismisses the dialog.
 */
package com.lanbezo.yogadaren;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class BuyDialog extends Dialog {

	public BuyDialog(Activity activity, int theme) {
		super(activity, theme);
		setContentView(R.layout.buydialog);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
