/*
 * Handles the JSON reply to the album load that AlbumDetailsActivity starts. On success it hides
 * the loading overlay, parses the body into the activity's albumInfo, optionally prepends the
 * recommend header, and builds an AlbumAdapter from the activity's shared fields. It then fills or
 * hides the description and focuses the first item. onFailure does nothing, so after a failed load
 * the loading overlay stays visible and the row stays empty.
 */
package com.lanbezo.yunfu.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.fuji.R;
import com.lanbezo.yunfu.adapter.AlbumAdapter;
import com.lanbezo.yunfu.util.AlbumParser;
import com.wukongtv.http.JsonResponseHandler;

import org.json.JSONObject;

class AlbumLoadCallback extends JsonResponseHandler {

    final AlbumDetailsActivity activity;
    final RelativeLayout layout;
    final boolean addHeader;

    AlbumLoadCallback(AlbumDetailsActivity activity, RelativeLayout layout, boolean addHeader) {
        this.activity = activity;
        this.layout = layout;
        this.addHeader = addHeader;
    }

    @Override
    public void onFailure(int statusCode, String msg) {
    }

    @Override
    public void onSuccess(int statusCode, JSONObject body, boolean cached) {
        // The same path runs for cached and fresh replies, since the cached flag is never
        // consulted.
        layout.setVisibility(View.GONE);
        activity.albumInfo = AlbumParser.parse(body, activity);
        // This aliases albumInfo.items, so the header inserted next also appears in
        // albumInfo.items.
        activity.albumItems = activity.albumInfo.items;
        if (addHeader) {
            // addHeader carries the has_more flag, and the adapter receives the same flag so it
            // can account for the extra entry at index 0.
            activity.addRecommendHeader(activity.albumItems);
        }
        AlbumAdapter itemAdapter = new AlbumAdapter(activity,
                activity.albumItems, activity.albumInfo, activity.albumKey,
                activity.position, addHeader, activity.installListener);
        activity.albumLayout.setAdapter(itemAdapter);// 设置适配器
        TextView descriptionView = (TextView) activity.findViewById(R.id.album_details_jianjie);
        if (!TextUtils.isEmpty(activity.albumInfo.description)) {
            descriptionView.setText(activity.albumInfo.description);
        } else {
            // An empty or missing description hides its view instead of showing a blank area.
            descriptionView.setVisibility(View.GONE);
        }
        // Gives the first item the initial focus. getChildAt(0) is null when the adapter produced
        // no children, so nothing is focused then.
        if (activity.albumLayout.getChildAt(0) != null) {
            activity.albumLayout.getChildAt(0).requestFocus();
        }
    }

}
