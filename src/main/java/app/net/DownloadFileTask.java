/*
 * Downloads one file over HTTP on a background thread and saves it in the app's private files
 * directory. It then reports true or false to a DownloadCallback on the main thread. execute must
 * be given the URL first and the target file name second. doInBackground returns true only after
 * the whole body has been copied and flushed.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ui.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloadFileTask extends AsyncTask<String, Void, Boolean> {

    public Context context;

    /**
     * Set from the second execute argument when the download starts, so it holds a value only once
     * doInBackground has run.
     */
    public String fileName;
    public DownloadCallback callback;


    public DownloadFileTask(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final void onPostExecute(Boolean aBoolean) {
        // Runs on the main thread with doInBackground's result; with a null callback the result is
        // dropped.
        if(callback != null) callback.onDownloadFinished(aBoolean);
    }


    @Override
    public final Boolean doInBackground(String... params) {
        String fileUrl = params[0];
        fileName = params[1];

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("TT-Service", "HOSPITAL_US")
                .url(fileUrl)
                .build();

        // try-with-resources closes the response on every path, including the early false return,
        // which releases the connection.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.e("DownloadFileTask", "Failed to download file: " + response);
                return false;
            }

            // The name is resolved against getFilesDir, and FileOutputStream overwrites any
            // existing file with that name.
            File file = new File(context.getFilesDir(), fileName);

            try (InputStream inputStream = Objects.requireNonNull(response.body()).byteStream();
                 OutputStream outputStream = new FileOutputStream(file)) {
                // Copies in 4096-byte chunks so the body is never held in memory at once; read
                // returns -1 only at end of stream.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                outputStream.flush();
            }

            return true;
        } catch (IOException e) {
            Log.e("DownloadFileTask", "Error while downloading and saving file: ", e);
            new File(context.getFilesDir(), fileName).delete(); // 받다 만 모델은 다음 실행 때 다시 받음
            return false;
        }
    }
}
