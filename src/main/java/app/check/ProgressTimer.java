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
            if (activity.timeoutMillis < 7000) {
                activity.timeoutMillis += 200;
                activity.loadingProgressBar.setProgress(activity.timeoutMillis);
                activity.loadingPercentView.setText(String.valueOf(activity.timeoutMillis / 100));
                activity.loadingMessageView.setText(activity.getResources().getString(R.string.loading_ment_eye_depth3));
            } else if (activity.timeoutMillis < 8000) {
                activity.timeoutMillis += 100;
                activity.loadingProgressBar.setProgress(activity.timeoutMillis);
                activity.loadingPercentView.setText(String.valueOf(activity.timeoutMillis / 100));
                activity.loadingMessageView.setText(activity.getResources().getString(R.string.loading_ment_eye_depth3));
            } else {
                activity.timeoutMillis = 9000;
                activity.loadingProgressBar.setProgress(activity.timeoutMillis);
                activity.loadingPercentView.setText(String.valueOf(activity.timeoutMillis / 100));
                activity.loadingMessageView.setText(activity.getResources().getString(R.string.loading_ment_eye_depth4));
            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    public final void onFinish() {

    }
}
