/*
 * Singleton client for the configured server. get appends a path to R.string.server, fetches and
 * parses the body as a JSON object on a new thread, and posts onSuccess or onFailure to the main
 * looper. The load methods name paths, the URL helpers map a video id to a server file, and the
 * report methods send requests whose answers are dropped.
 */
package com.lanbezo.yunfu.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbezo.fuji.R;
import com.lanbezo.yogadaren.JsonHandle;
import com.wukongtv.http.JsonResponseHandler;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class ContentRepository {

    private static final ContentRepository instance = new ContentRepository();

    public static ContentRepository getInstance() {
        return instance;
    }

    // GET the server's path on a background thread; the answer comes on the main thread
    public void get(Context context, String path, final JsonResponseHandler handler) {
        final String url = context.getString(R.string.server) + path;
        // Bound to the main looper, so callbacks run on the UI thread whichever thread calls get.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // Stays 0 when the failure comes before any response, such as a connect timeout.
                int code = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // In milliseconds: 8 s to connect and 30 s for each read.
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(30000);
                    code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // Goes to the catch with code kept, so a 404 reaches onFailure with status
                        // 404 and message HTTP 404.
                        throw new Exception("HTTP " + code);
                    }
                    final int status = code;
                    // The body must be a JSON object; an array or bad JSON fails with status 200.
                    final JSONObject body = new JSONObject(JsonHandle.convertStreamToString(conn.getInputStream()));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // cached is always false, because get never reads from a cache.
                            handler.onSuccess(status, body, false);
                        }
                    });
                } catch (final Exception e) {
                    final int status = code;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(status, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }.start();
    }

    public void loadHome(Context context, JsonResponseHandler handler) {
        get(context, "home.json", handler);
    }

    /**
     * For example, type t and position 3 give album/t.json?pos=3.
     */
    public void loadAlbum(Context context, String type, String position, JsonResponseHandler handler) {
        get(context, "album/" + type + ".json?pos=" + position, handler);
    }

    /**
     * Without a video id the given url comes back unchanged; with one, url is ignored and the
     * server's video/<id>.mp4 is returned.
     */
    public String getPlayUrl(Context context, String videoId, String url) {
        if (TextUtils.isEmpty(videoId)) {
            return url;
        }
        return context.getString(R.string.server) + "video/" + videoId + ".mp4";
    }

    public String getDownloadUrl(Context context, String videoId, String url) {
        return getPlayUrl(context, videoId, url);
    }

    public void reportProgress(Context context, String videoId, long seconds, String position) {
        SharedPreferences prefs = context.getSharedPreferences("PlaySharedPreferences", Context.MODE_PRIVATE);
        // The local total grows before the report is sent, so it counts even when the report
        // fails.
        prefs.edit().putLong("total_watch_time", prefs.getLong("total_watch_time", 0) + seconds).apply();
        report(context, "report/progress.json?id=" + videoId + "&seconds=" + seconds + "&pos=" + position);
    }

    public void reportPlayError(Context context, String videoId, String position) {
        report(context, "report/error.json?id=" + videoId + "&pos=" + position);
    }

    // a report needs no answer
    private void report(Context context, String path) {
        get(context, path, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject body, boolean cached) {
            }

            @Override
            public void onFailure(int statusCode, String msg) {
            }
        });
    }
}
