// Stand-in for the outside HTTP library's callback type; the requests are the app's own (ContentRepository).
package com.wukongtv.http;

import org.json.JSONObject;

public abstract class JsonResponseHandler {

    public abstract void onSuccess(int statusCode, JSONObject body, boolean cached);

    public abstract void onFailure(int statusCode, String msg);
}
