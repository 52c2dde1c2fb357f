package com.cyvizo.pet.network;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP 요청을 Java에서 수행하는 방법을 제공하는 클래스입니다.
 *
 * <p>이 클래스는 {@link OkHttpClient} 라이브러리를 사용하여 네트워크 요청과 응답을 처리합니다.</p>
 */
public class TTRequest {
    /**
     * Base address for all requests; the diagnosis path and id are appended to it.
     */
    public static String host = "https://sdk.service.example";

    public OkHttpClient httpClient; // OkHttp 클라이언트 인스턴스
    public String lastResponse;

    /**
     * {@code TTRequest} 클래스의 생성자입니다.
     * <p>OkHttp 클라이언트를 초기화합니다.</p>
     */
    public TTRequest() {
        // Each instance has its own client, and all of its calls write to the same lastResponse.
        httpClient = new OkHttpClient();
    }

    /**
     * HTTP 요청을 수행합니다.
     *
     * <p>요청 ID를 기반으로 서버에 HTTP GET 요청을 보냅니다.</p>
     * <p>요청이 성공하면 {@link CallbackListener#onSuccess(String)}를 호출하고,
     * 실패하면 {@link CallbackListener#onFailure(String)}를 호출합니다.</p>
     *
     * @param requestId 요청 ID
     * @param listener 요청 결과를 처리하기 위한 {@link CallbackListener} 구현체
     */
    public void makeRequest(int requestId, CallbackListener listener) {
        // URL 생성 및 요청 생성
        String url = host + "/sdk/v1/diagnosis/" + requestId;
        // For example, requestId 42 builds host + "/sdk/v1/diagnosis/42".
        Request request = new Request.Builder()
                .url(url)
                .build();

        // 비동기 HTTP 요청 수행
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // 요청 실패 시 처리
                Log.e("OkHttpRequest", "Request Error: " + e.getMessage());
                // OkHttp runs both callbacks on a background thread, so the listener must switch
                // to the main thread before touching views.
                listener.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // string() reads and closes the body, so it can be read only once. lastResponse
                // keeps the text of the latest success.
                if (response.isSuccessful()) {
                    // 요청 성공 시 처리
                    lastResponse = Objects.requireNonNull(response.body()).string();
                    listener.onSuccess(lastResponse);
                } else {
                    // 요청 실패 시 처리
                    response.close();
                    // A non-2xx status reaches onFailure with the status message, not the body.
                    listener.onFailure("Request Failed: " + response.message());
                }
            }
        });
    }

    /**
     * HTTP 요청 결과를 처리하기 위한 콜백 인터페이스입니다.
     */
    public interface CallbackListener {
        /**
         * 요청이 성공했을 때 호출됩니다.
         *
         * @param response 응답 데이터
         */
        void onSuccess(String response);

        /**
         * 요청이 실패했을 때 호출됩니다.
         *
         * @param error 오류 메시지
         */
        void onFailure(String error);
    }
}
