/*
 * Binds an album's items to tile views and handles their clicks. Each tile shows a title, an image
 * and a downloaded mark. A header click installs or opens the app named by R.string.package_name;
 * any other click starts PlayerActivity with the item's stream, id and title, plus albumKey, the
 * position and whether the file is on disk.
 */
package com.lanbezo.yunfu.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.fuji.R;
import com.lanbezo.yunfu.InstallResultListener;
import com.lanbezo.yunfu.Installer;
import com.lanbezo.yunfu.activity.AlbumDetailsActivity;
import com.lanbezo.yunfu.activity.PlayerActivity;
import com.lanbezo.yunfu.model.AlbumInfo;
import com.lanbezo.yunfu.model.AlbumItem;
import com.lanbezo.yunfu.util.DownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter implements View.OnClickListener {

    private final AlbumDetailsActivity activity;
    private final ArrayList<AlbumItem> items;
    private final String albumKey;
    private final String position;
    /**
     * When true, index 0 is the install entry rather than a video on click.
     */
    private final boolean hasHeader;
    private final InstallResultListener listener;

    public AlbumAdapter(AlbumDetailsActivity activity, ArrayList<AlbumItem> items, AlbumInfo albumInfo,
                        String albumKey, String position, boolean hasHeader, InstallResultListener listener) {
        this.activity = activity;
        this.items = items;
        this.albumKey = albumKey;
        this.position = position;
        this.hasHeader = hasHeader;
        this.listener = listener;
    }

    public int getCount() {
        return items.size();
    }

    // makes the view of item index, or binds it again when view is given
    public View getView(int index, View view, ViewGroup parent) {
        // The listener and tag are set only when a view is inflated; a passed-in view is rebound
        // but keeps the tag it got then.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.album_item, parent, false);
            view.setOnClickListener(this);
            view.setTag(index);
        }
        AlbumItem item = items.get(index);
        ((TextView) view.findViewById(R.id.album_item_title)).setText(item.title);
        ImageLoader.getInstance().displayImage(item.imageUrl, (ImageView) view.findViewById(R.id.album_item_image));
        // Checked on every bind, so the mark follows downloads finished since the last bind.
        view.findViewById(R.id.album_item_mark).setVisibility(isDownloaded(item) ? View.VISIBLE : View.GONE);
        return view;
    }

    private boolean isDownloaded(AlbumItem item) {
        // The local file is looked up under Math.abs of the item id's hash.
        return new File(DownloadManager.getInstance().getLocalPath(Math.abs(item.id.hashCode()), activity)).exists();
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        if (hasHeader && index == 0) {
            Installer.getInstance().install(activity, activity.getString(R.string.package_name), listener);
            return;
        }
        AlbumItem item = items.get(index);
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("com.wukongtv.player.stream_api", item.link);
        intent.putExtra("com.wukongtv.player.videoid", item.id);
        intent.putExtra("com.wukongtv.player.stream_title", item.title);
        intent.putExtra("com.wukongtc.player.calorie", albumKey);
        intent.putExtra("pos", position);
        // 0 when the local file exists, 2 otherwise.
        intent.putExtra("videoStatus", isDownloaded(item) ? 0 : 2);
        activity.startActivity(intent);
    }
}
