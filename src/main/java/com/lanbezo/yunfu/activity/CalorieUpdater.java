/*
 * Reposts itself on PlayerActivity.handler every 74 ms to show calories derived from the playback
 * position. The value is minutes × calorieRate × 60. For example, if TimeUtils.toMinutes returns
 * 2.0 and the rate is 0.1, the result is 12.0, shown as "012.0". Removing the callback or clearing
 * the handler's messages ends the loop.
 */
package com.lanbezo.yunfu.activity;

import com.lanbezo.yunfu.util.TimeUtils;

import java.text.DecimalFormat;

class CalorieUpdater implements Runnable {

    final PlayerActivity activity;

    CalorieUpdater(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long currentMilliseconds = activity.getPosition();
        double newCalorie = TimeUtils.toMinutes(currentMilliseconds)
                * activity.calorieRate * 60;
        // Keeps the shown value from ever decreasing. A zero position, or a lower value after
        // seeking back, shows the previous maximum.
        if (currentMilliseconds > 0 && newCalorie > activity.calorie) {
            activity.calorie = newCalorie;
        } else {
            newCalorie = activity.calorie;
        }
        // The pattern pads the integer part to at least three digits and keeps one decimal, so
        // 12.34 is shown as "012.3".
        DecimalFormat df = new DecimalFormat("##000.0");
        activity.calorieView.setText(df.format(newCalorie));
        activity.calorie = newCalorie;
        if (activity.handler != null) {
            activity.handler.postDelayed(activity.calorieUpdater, 74);
        }
    }
}
