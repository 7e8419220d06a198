/*
 * Start screen. onCreate creates ShowHandler, schedules message 320 for two seconds later, starts
 * the home load with HomeLoadListener, and fetches AppConfig. launchAlbumDetails writes the extras
 * that AlbumDetailsActivity.onCreate reads. The background bitmap is loaded in onStart and
 * released in onStop, and the back key is ignored.
 */
package com.lanbezo.yunfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.lanbezo.fuji.R;
import com.lanbezo.yunfu.data.ContentRepository;
import com.lanbezo.yunfu.model.AppSettings;
import com.lanbezo.yunfu.util.AppConfig;
import com.lanbezo.yunfu.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class ShowActivity extends Activity {

    static AppSettings appConfig;
    private RelativeLayout rootLayout;
    private Handler handler;

    /**
     * The extra keys match those AlbumDetailsActivity reads. hasMore must be the string "1" for
     * the recommend header to appear, and cls chooses which activity is launched.
     */
    final void launchAlbumDetails(String hasMore, String position, String type, String title, Class cls) {
        Intent goToAlbumDetails = new Intent(ShowActivity.this,
                cls);
        goToAlbumDetails.putExtra("has_more", hasMore);
        goToAlbumDetails.putExtra("pos", position);
        goToAlbumDetails.putExtra("type", type);
        goToAlbumDetails.putExtra("name", title);
        goToAlbumDetails.putExtra("key", "0.1355");
        startActivity(goToAlbumDetails);
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        // Depends on handler already existing. onCreate creates it before calling initViews, and
        // without it the scheduled message would be skipped silently.
        scheduleAutoAdvance();
    }

    private void scheduleAutoAdvance() {
        if (null != handler) {
            handler.sendEmptyMessageDelayed(320, 2000);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show2);
        handler = new ShowHandler(this);
        initViews();
        ContentRepository.getInstance().loadHome(this, new HomeLoadListener(this));
        AppConfig.getInstance().fetch(this);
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

    @Override
    protected void onStart() {
        super.onStart();
        Bitmap bitmap = ViewUtils.loadBackground(this, R.drawable.poster);

        // Reloaded on every onStart because onStop recycles the root layout's background.
        rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    @Override
    protected void onStop() {
        super.onStop();
        ViewUtils.recycle(rootLayout);
    }
}
