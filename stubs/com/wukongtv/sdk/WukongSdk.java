// Stand-in for an outside TV SDK: takes the app key and does nothing.
package com.wukongtv.sdk;

import android.content.Context;

public class WukongSdk {

    public static void init(Context context, String appKey) {
    }
}
