/*
 * Sends asynchronous HTTP POSTs through one OkHttpClient per instance and reports each result to a
 * ResultListener via HttpCallback.
 */
package app.net;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HttpHelper
 * <p>
 * 주어진 매개 변수로 http post를 실행하는 클래스
 */
public final class HttpHelper {
    public OkHttpClient client;

    public HttpHelper() {
        client = new OkHttpClient();
    }

    public final void post2(String url, RequestBody requestBody, ResultListener listener) {

        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();

        // enqueue returns at once, and OkHttp invokes the listener on a background thread, so any
        // UI work must be posted to the main thread.
        client.newCall(request).enqueue(new HttpCallback(listener));
    }

    /**
     * Called by HttpCallback once a request settles.
     */
    public interface ResultListener {
        void onSuccess(String response);

        void onFailure(IOException e);

        void onUnsuccessful();
    }
}
