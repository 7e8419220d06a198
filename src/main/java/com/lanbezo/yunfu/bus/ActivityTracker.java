/*
 * Singleton around one event bus. post always hands the event to the main looper first, so
 * subscribers run on the main thread whichever thread posts; register and unregister must
 * themselves be called there.
 */
package com.lanbezo.yunfu.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();
    private final Bus bus = new Bus();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void register(Object activity) {
        bus.register(activity);
    }

    public void unregister(Object activity) {
        bus.unregister(activity);
    }

    public void post(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        });
    }
}
