/*
 * Singleton that loads config.json through ContentRepository and stores its values in static
 * fields: a qq string, an optional QR address and the set of store channel names that
 * AppUtils.shouldUpdate consults. Until the response handler runs, readers see an empty qq, a null
 * qrUrl and an empty channel set, and a failed request leaves the fields that way.
 */
package com.lanbezo.yunfu.util;

import android.content.Context;

import com.lanbezo.yunfu.data.ContentRepository;
import com.wukongtv.http.JsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;

public class AppConfig {

    private static final AppConfig instance = new AppConfig();
    public static String qqNumber = "";
    public static String qrUrl;
    static final HashSet<String> storeChannels = new HashSet<String>();

    public static AppConfig getInstance() {
        return instance;
    }

    public void fetch(Context context) {
        ContentRepository.getInstance().get(context, "config.json", new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject body, boolean cached) {
                qqNumber = body.optString("qq");
                // Passing null as the fallback leaves qrUrl null, not empty, when the "qr" key is
                // missing.
                qrUrl = body.optString("qr", null);
                JSONArray channels = body.optJSONArray("store_channels");
                for (int i = 0; i < channels.length(); i++) {
                    // Channels are only ever added, so a later fetch merges into the existing set,
                    // and the HashSet drops duplicates.
                    storeChannels.add(channels.optString(i));
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
            }
        });
    }
}
