/*
 * Turns a JSON object holding a description and an items array into an AlbumInfo. Each array
 * element becomes one AlbumItem, added in array order, with its id, title, image and link copied
 * across.
 */
package com.lanbezo.yunfu.util;

import android.content.Context;

import com.lanbezo.yunfu.model.AlbumInfo;
import com.lanbezo.yunfu.model.AlbumItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumParser {

    public static AlbumInfo parse(JSONObject body, Context context) {
        AlbumInfo info = new AlbumInfo();
        // optString gives an empty string for a missing key, so the string fields set here are
        // never null.
        info.description = body.optString("description");
        JSONArray items = body.optJSONArray("items");
        // An empty items array yields an AlbumInfo with a description and no items.
        for (int i = 0; i < items.length(); i++) {
            JSONObject json = items.optJSONObject(i);
            AlbumItem item = new AlbumItem();
            item.id = json.optString("id");
            item.title = json.optString("title");
            item.imageUrl = json.optString("image");
            item.link = json.optString("link");
            info.items.add(item);
        }
        return info;
    }
}
