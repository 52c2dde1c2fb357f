package app.check;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.check.DiagnosisSingleQuestionActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class DiagnosisCallback implements Callback {

    public final DiagnosisSingleQuestionActivity activity;

    public DiagnosisCallback(DiagnosisSingleQuestionActivity activity) {
        this.activity = activity;
    }

    public final void onFailure(Call call, IOException e) {
        // 请求失败时提示用户
        activity.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show());
    }

    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        String responseData = response.body().string();

        // 确保在主线程中更新UI
        activity.runOnUiThread(() -> {
            activity.parseDiseaseInfo(responseData);
        });
    }
}
