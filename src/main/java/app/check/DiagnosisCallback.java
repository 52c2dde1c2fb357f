package app.check;

import androidx.annotation.NonNull;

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
        // 请求失败时不做处理
    }

    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        String responseData = response.body().string();

        // 确保在主线程中更新UI
        activity.runOnUiThread(() -> {
            activity.parseDiseaseInfo(responseData);
        });
    }
}
