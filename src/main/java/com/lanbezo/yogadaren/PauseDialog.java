/*
 * A pause dialog shown over PlayerActivity. One button logs an analytics event and calls
 * playeractivity.more(); the other dismisses the dialog and hides the video view's pause button
 * and media controller. Back press hides the same controls before the default dismissal.
 * onBackPressed and both buttons rely on playeractivity, which only the two-argument constructor
 * sets.
 */
package com.lanbezo.yogadaren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

public class PauseDialog extends Dialog {

	Context context;
	public PlayerActivity playeractivity;

	public PauseDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onBackPressed() {
		// Hides the controls the same way the continue button does, so leaving with Back matches
		// continuing playback.
		playeractivity.mVideoView.dissPauseButton();
		playeractivity.mVideoView.dissMediaController();
		super.onBackPressed();
	}

	public PauseDialog(PlayerActivity playerActivity, int theme) {
		super(playerActivity, theme);
		this.playeractivity = playerActivity;
		setContentView(R.layout.pausedialog);
		Button ok = (Button) findViewById(R.id.ok);
		Button close = (Button) findViewById(R.id.close);
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(playeractivity, "pause_tuijian");
				// This button does not dismiss the dialog; it stays open behind whatever more()
				// shows.
				playeractivity.more();
			}
		});
		close.setOnClickListener(new android.view.View.OnClickListener() {// 继续播放
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(playeractivity, "pause_jixu");
						PauseDialog.this.dismiss();
						playeractivity.mVideoView.dissPauseButton();
						playeractivity.mVideoView.dissMediaController();
					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
