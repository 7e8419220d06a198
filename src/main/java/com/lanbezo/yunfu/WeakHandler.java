/*
 * Main-looper handler base that holds its activity only weakly, so queued messages don't keep a
 * finished activity alive; subclasses must check ref.get() for null.
 */
package com.lanbezo.yunfu;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WeakHandler extends Handler {

    protected final WeakReference<Activity> ref;

    public WeakHandler(Activity activity) {
        super(Looper.getMainLooper());
        ref = new WeakReference<Activity>(activity);
    }
}
