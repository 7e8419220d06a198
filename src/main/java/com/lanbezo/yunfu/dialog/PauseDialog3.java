/*
 * Pause prompt activity. An intent extra type of quit hides the continue button, and any other
 * value or none hides the quit button; both buttons only finish the activity.
 */
package com.lanbezo.yunfu.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanbezo.fuji.R;

public class PauseDialog3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pause_dialog3);
        // Calling equals on the constant copes with a missing extra.
        boolean quit = "quit".equals(getIntent().getStringExtra("type"));
        findViewById(quit ? R.id.pause_continue : R.id.pause_quit).setVisibility(View.GONE);
    }

    // android:onClick of both buttons: the player reads which screen it opened
    public void close(View view) {
        finish();
    }
}
