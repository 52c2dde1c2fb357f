/*
 * A 30-second countdown with a 50 ms tick that drives the eye screen's loading bar through the
 * activity's timerCount, on a scale where 100 units equal one percent. Each tick, run on the UI
 * thread, adds 200 while the count is below 7000 and 100 while it is below 8000, then sets 9000
 * and switches to the final message. The bar therefore stops at 90 percent, and onFinish does
 * nothing.
 */
package app.check;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.check.EyeCameraActivity;

public final class ProgressTimer extends CountDownTimer {

    public final EyeCameraActivity activity;

    public ProgressTimer(EyeCameraActivity activity) {
        super(30000, 50);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        activity.runOnUiThread(() -> {
            // Starting from 0, about 35 ticks (roughly 1.75 s) reach 7000, ten more reach 8000,
            // and the tick after that sets 9000.
            if (activity.timerCount < 7000) {
                activity.timerCount += 200;
                activity.loadingProgressBar.setProgress(activity.timerCount);
                activity.loadingPercentView.setText(String.valueOf(activity.timerCount / 100));
                activity.loadingMessageView.setText(activity.getResources().getString(R.string.loading_ment_eye_depth3));
            } else if (activity.timerCount < 8000) {
                activity.timerCount += 100;
                activity.loadingProgressBar.setProgress(activity.timerCount);
                activity.loadingPercentView.setText(String.valueOf(activity.timerCount / 100));
                activity.loadingMessageView.setText(activity.getResources().getString(R.string.loading_ment_eye_depth3));
            } else {
                activity.timerCount = 9000;
                activity.loadingProgressBar.setProgress(activity.timerCount);
                activity.loadingPercentView.setText(String.valueOf(activity.timerCount / 100));
                activity.loadingMessageView.setText(activity.getResources().getString(R.string.loading_ment_eye_depth4));
            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    public final void onFinish() {

    }
}
