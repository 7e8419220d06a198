/*
 * Quit confirmation screen that AlbumDetailsActivity starts for a result. Back records an
 * analytics event and closes the screen through super, which returns a cancelled result, so the
 * album stays open. The mask button's behaviour is delegated to MaskClickListener.
 */
package com.lanbezo.yunfu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.lanbezo.fuji.R;
import com.umeng.analytics.MobclickAgent;

public class QuitConfirmActivity extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MobclickAgent.onEvent(this, "quit_application_back");
        // The left_out exit mirrors the left_in entry used by the album screen.
        overridePendingTransition(0, R.anim.left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quit_confirm_activity);

        Button maskBtn = (Button) findViewById(R.id.btn_mask);
        maskBtn.setOnClickListener(new MaskClickListener(this));

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
