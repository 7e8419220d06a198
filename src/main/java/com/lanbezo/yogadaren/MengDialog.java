/*
 * Dialog with go_on and quit buttons. It always dismisses itself first, then calls
 * MainActivity.onQuit for quit and onContinue for any other view it listens to.
 */
package com.lanbezo.yogadaren;

import android.app.Dialog;
import android.view.View;

public class MengDialog extends Dialog implements View.OnClickListener {

	private final MainActivity mActivity;

	public MengDialog(MainActivity activity, int theme) {
		super(activity, theme);
		mActivity = activity;
		setContentView(R.layout.mengdialog);
		findViewById(R.id.go_on).setOnClickListener(this);
		findViewById(R.id.quit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.quit) {
			mActivity.onQuit();
		} else {
			mActivity.onContinue();
		}
	}
}
