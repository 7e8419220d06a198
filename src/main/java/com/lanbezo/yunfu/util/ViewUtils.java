/*
 * Static helpers for view drawables: decoding a background bitmap from a resource, recycling a
 * view's bitmap background, and loading or stopping the spinner animation.
 */
package com.lanbezo.yunfu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lanbezo.fuji.R;

public class ViewUtils {

    public static Bitmap loadBackground(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static void recycle(View view) {
        // The cast requires the background to be a BitmapDrawable. The background is detached
        // before its bitmap is recycled, so the view no longer draws the recycled bitmap.
        BitmapDrawable background = (BitmapDrawable) view.getBackground();
        view.setBackgroundDrawable(null);
        background.getBitmap().recycle();
    }

    public static AnimationDrawable loadSpinner(Context context) {
        return (AnimationDrawable) context.getResources().getDrawable(R.drawable.spinner);
    }

    /**
     * Expects the spinner AnimationDrawable to be the view's background; stops it, then detaches
     * it.
     */
    public static void stopSpinner(ImageView view) {
        ((AnimationDrawable) view.getBackground()).stop();
        view.setBackgroundDrawable(null);
    }
}
