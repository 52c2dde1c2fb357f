/*
 * Drives the loading display for eye analysis. A one-second CountDownTimer with 100 ms ticks adds
 * 100 to the activity's shared timerCount on each tick and copies it to the progress bar, a
 * percent label and a fixed loading message. On finish it resets timerCount to zero and shows a
 * full bar at 100 percent.
 */
package app.check;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.check.EyeCameraActivity;

public final class EyeProgressTimer extends CountDownTimer {

    public final EyeCameraActivity activity;

    public EyeProgressTimer(EyeCameraActivity activity) {
        super(1000, 100);
        this.activity = activity;
    }

    @Override
    public void onTick(long l) {
        // The count is raised before the UI post. Progress is capped at 10000, and the label shows
        // timerCount / 100; for example, 2500 shows 25.
        activity.timerCount += 100;
        this.activity.runOnUiThread(() -> {
            if (activity.timerCount >= 10000) {
                activity.loadingProgressBar.setProgress(10000);

                activity.loadingPercentView.setText(String.valueOf(100));
                activity.loadingMessageView
                        .setText(activity.getResources().getString(R.string.loading_ment_eye_depth4));
            }
            else {
                activity.loadingProgressBar.setProgress(activity.timerCount);

                activity.loadingPercentView
                        .setText(String.valueOf(activity.timerCount / 100));
                activity.loadingMessageView
                        .setText(activity.getResources().getString(R.string.loading_ment_eye_depth4));
            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onFinish() {
        this.activity.runOnUiThread(() -> {
            // The reset lets the next run count up from zero.
            activity.timerCount = 0;

            activity.loadingProgressBar.setProgress(10000);

            activity.loadingPercentView.setText(String.valueOf(100));
            activity.loadingMessageView
                    .setText(activity.getResources().getString(R.string.loading_ment_eye_depth4));
        });
    }

}
