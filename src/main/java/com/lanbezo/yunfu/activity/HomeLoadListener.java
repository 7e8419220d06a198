/*
 * Maps has_more, pos, type and name from the home reply into a new AppSettings and publishes it
 * through a static field; the activity passed to the constructor is not kept.
 */
package com.lanbezo.yunfu.activity;

import com.lanbezo.yunfu.model.AppSettings;
import com.wukongtv.http.JsonResponseHandler;

import org.json.JSONObject;

class HomeLoadListener extends JsonResponseHandler {

    // the answer goes to the static ShowActivity.appConfig, which ShowHandler reads
    HomeLoadListener(ShowActivity activity) {
    }

    @Override
    public void onSuccess(int statusCode, JSONObject body, boolean cached) {
        AppSettings settings = new AppSettings();
        // optString turns missing keys into empty strings rather than null.
        settings.hasMore = body.optString("has_more");
        settings.position = body.optString("pos");
        settings.type = body.optString("type");
        settings.name = body.optString("name");
        // Assigned only after every field is set, so a reader never sees half-filled settings.
        ShowActivity.appConfig = settings;
    }

    @Override
    public void onFailure(int statusCode, String msg) {
        // empty settings: the album screen falls back to its defaults
        ShowActivity.appConfig = new AppSettings();
    }
}
