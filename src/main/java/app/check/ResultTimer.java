/*
 * Completes the progress display on SkinCameraActivity. A 1-second timer ticking every 100 ms adds
 * 100 to the shared timerCount per tick and caps the shown value at 10000 ("100"). On finish it
 * fills the bar and resets timerCount to 0.
 */
package app.check;

import android.os.CountDownTimer;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.check.SkinCameraActivity;

public final class ResultTimer extends CountDownTimer {

    public final SkinCameraActivity activity;

    public ResultTimer(SkinCameraActivity activity) {
        super(1000, 100);
        this.activity = activity;
    }

    @Override
    public void onTick(long l) {
        // The count is raised before the UI block is posted, so the block reads the value already
        // advanced for this tick.
        activity.timerCount += 100;
        this.activity.runOnUiThread(() -> {
            // Caps the display at full; for example, starting from 9000 the tenth tick reaches
            // 10000, and any further count still shows 10000 and "100".
            if (activity.timerCount >= 10000) {
                activity.loadingProgressBar.setProgress(10000);
                activity.loadingPercent.setText(String.valueOf(100));
            }
            else {
                activity.loadingProgressBar.setProgress(activity.timerCount);
                activity.loadingPercent.setText(String.valueOf(activity.timerCount / 100));
            }
            activity.loadingMessage.setText(activity.getResources().getString(R.string.loading_ment_eye_depth4));
        });
    }

    @Override
    public void onFinish() {
        this.activity.runOnUiThread(() -> {
            // Resetting to 0 lets a later run count up from zero again.
            activity.timerCount = 0;
            activity.loadingProgressBar.setProgress(10000);
            activity.loadingPercent.setText(String.valueOf(100));
            activity.loadingMessage.setText(activity.getResources().getString(R.string.loading_ment_eye_depth4));
        });
    }

}
