/*
 * Shows one album's item list. onCreate records free storage space, reads the pos, type, name, key
 * and has_more extras, and asks ContentRepository to load the album. AlbumLoadCallback then fills
 * albumInfo, albumItems and the adapter through the package-visible fields, which it shares with
 * AlbumInstallListener. While resumed, the activity is registered with ActivityTracker, so
 * onVideoDownloadStatusChange receives status events and refreshes the row when the finished
 * item's position matches this album. The background bitmap is loaded in onStart and released in
 * onStop. Back opens QuitConfirmActivity, and the album closes only when that screen returns
 * result code 1.
 */
package com.lanbezo.yunfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.fuji.R;
import com.lanbezo.update.UpdateChecker;
import com.lanbezo.yunfu.InstallResultListener;
import com.lanbezo.yunfu.bus.ActivityTracker;
import com.lanbezo.yunfu.data.ContentRepository;
import com.lanbezo.yunfu.model.AlbumInfo;
import com.lanbezo.yunfu.model.AlbumItem;
import com.lanbezo.yunfu.model.VideoDownloadStatus;
import com.lanbezo.yunfu.util.AppConfig;
import com.lanbezo.yunfu.util.AppUtils;
import com.lanbezo.yunfu.util.DownloadManager;
import com.lanbezo.yunfu.util.PathUtils;
import com.lanbezo.yunfu.util.ViewUtils;
import com.lanbezo.yunfu.view.WukongHorizontalLinearLayout;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.wukongtv.sdk.WukongSdk;

import java.io.File;
import java.util.ArrayList;

public class AlbumDetailsActivity extends Activity {

    /**
     * Assigned in onCreate before the load is started, and read by AlbumLoadCallback when it sets
     * the adapter.
     */
    WukongHorizontalLinearLayout albumLayout;
    AlbumInfo albumInfo = new AlbumInfo();
    /**
     * AlbumLoadCallback replaces this list with the parsed album's own items list, so changes to
     * one are changes to the other.
     */
    ArrayList albumItems = new ArrayList();
    String albumKey;
    String position;
    private String type;
    /**
     * True only between onResume and onPause. AlbumInstallListener reads it to decide whether to
     * start an install.
     */
    boolean resumed;
    private SharedPreferences prefs;
    private boolean hasMore;
    private ViewGroup rootView;
    /**
     * Handed to every AlbumAdapter built by AlbumLoadCallback, so install results from the adapter
     * are routed back to this activity.
     */
    InstallResultListener installListener = new AlbumInstallListener(this);

    /**
     * Stores the free space of the parent of the downloaded-video directory under "fileSpace" in
     * the "config" preferences. It needs prefs to be assigned first, so onCreate calls it only
     * after getSharedPreferences. apply() writes in the background.
     */
    private void saveFileSpace() {
        File dir = PathUtils.getDirectory("downloadedVideo", "ttjs", this);
        File spaceFile = dir.getParentFile();
        prefs.edit().putLong("fileSpace", DownloadManager.getInstance().getFreeSpace(spaceFile)).apply();
    }

    /**
     * Inserts a synthetic recommend entry at index 0, with id "0" and an empty link, and shifts
     * every real item up by one. For example, a list of 3 items becomes 4, with the former item 0
     * now at index 1. A null or empty list is left unchanged, so an album with no items gets no
     * header.
     */
    final void addRecommendHeader(ArrayList items) {
        AlbumItem headerItem = new AlbumItem();
        headerItem.title = getString(R.string.tuijian_title);
        headerItem.imageUrl = "drawable://" + R.drawable.tuijian;
        headerItem.id = "0";
        headerItem.link = "";
        if (null != items) {
            if (items.size() > 0) {
                items.add(0, headerItem);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from QuitConfirmActivity closes the album. Cancel (0), RESULT_OK (-1)
        // and any other code keep it open.
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent(this, QuitConfirmActivity.class);
        startActivityForResult(it, 1);
        // Slides the confirm screen in from the left and gives this screen no exit animation.
        overridePendingTransition(R.anim.left_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_details);

        MobclickAgent.c(this);


        WukongSdk.init(this, getString(R.string.wukong));
        if (AppUtils.shouldUpdate(AppUtils.getChannel(this), this)) {
            UpdateChecker.check(true, false, this);
        }
        // Must come before saveFileSpace, which writes through prefs.
        prefs = getSharedPreferences("config", MODE_PRIVATE);

        saveFileSpace();
        Intent intent = getIntent();
        position = intent.getStringExtra("pos");
        type = intent.getStringExtra("type");
        String title = intent.getStringExtra("name");
        // A missing or empty type falls back to "index".
        if (TextUtils.isEmpty(type)) {
            type = "index";
        }
        albumKey = intent.getStringExtra("key");
        String hasMoreString = intent.getStringExtra("has_more");
        // Only a string that parses to 1 gives true. "0" gives false, and null or text such as
        // "abc" makes Integer.valueOf throw a NumberFormatException, which the catch also turns
        // into false.
        try {
            hasMore = (Integer.valueOf(hasMoreString).intValue() == 1);
        } catch (Exception ex) {
            hasMore = false;
        }

        rootView = (ViewGroup) findViewById(R.id.activity);
        TextView tv = (TextView) findViewById(R.id.QQ);
        tv.setText(getString(R.string.qq, AppConfig.qqNumber));

        ((TextView) findViewById(R.id.version)).setText(getString(R.string.versionname, AppUtils.getVersionName(AlbumDetailsActivity.this)));

        TextView albumNameView = (TextView) findViewById(R.id.album_details_name);
        albumNameView.setText(title);
        albumLayout = (WukongHorizontalLinearLayout) findViewById(R.id.wukongLayout);
        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.wukongProgressBar);
        // hasMore becomes the callback's addHeader flag, so the recommend header is added only
        // when has_more was 1.
        ContentRepository.getInstance().loadAlbum(this, type, position, new AlbumLoadCallback(this, loadingLayout, hasMore));
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
        // Paired with the register call in onResume, so status events reach this screen only while
        // it is in the foreground.
        ActivityTracker.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (null != albumLayout) {
            albumLayout.refresh();
        }
        resumed = true;
        ActivityTracker.getInstance().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Bitmap bitmap = ViewUtils.loadBackground(this, R.drawable.album_bg);
        // The bitmap is reloaded on every onStart because onStop recycles it.
        rootView.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the background that onStart set. The next onStart loads it again.
        ViewUtils.recycle(rootView);
    }

    @Subscribe
    public void onVideoDownloadStatusChange(VideoDownloadStatus status) {
        if (status != null) {
            int vstatus = status.status;
            String itemPosition = status.position;
            switch (vstatus) {
                case 0: // download finished
                    if (!TextUtils.isEmpty(itemPosition)) {
                        // Matches on status.position rather than the video id. Every status code
                        // other than 0 is ignored here.
                        if ((itemPosition.equals(position)) && (albumLayout != null)) {
                            albumLayout.refresh();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
