/*
 * Turns an OkHttp callback into three HttpHelper.ResultListener outcomes: transport failure,
 * non-2xx response, or success with the body text. OkHttp calls it on its own worker thread, so
 * listener methods run off the main thread.
 */
package app.net;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ResponseCallback implements Callback {
    public final HttpHelper.ResultListener listener;

    public ResponseCallback(HttpHelper.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException e) {
        listener.onFailure(e);
    }

    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (!response.isSuccessful()) {
            // Closed here because this path never reads the body.
            response.close();
            listener.onUnsuccessful();
            return;
        }
        // string() reads the whole body into memory and closes it.
        String result = Objects.requireNonNull(response.body()).string();

        listener.onSuccess(result);
    }
}
