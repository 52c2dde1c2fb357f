/*
 * OkHttp callback for a diagnosis request. It reads the reply body on the network thread and
 * passes the text to the question activity's parseDiseaseInfo on the UI thread; a failed request
 * shows a short server-error toast on the UI thread instead.
 */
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
        // 요청 실패 시 사용자에게 알림
        activity.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getText(R.string.server_communication_error), Toast.LENGTH_SHORT).show());
    }

    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body is read here, off the UI thread, because string() does blocking I/O and an
        // OkHttp body can only be consumed once.
        String responseData = response.body().string();

        // UI 갱신은 메인 스레드에서
        activity.runOnUiThread(() -> {
            activity.parseDiseaseInfo(responseData);
        });
    }
}
