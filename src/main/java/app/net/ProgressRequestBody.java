/*
 * Wraps another RequestBody so upload progress can be reported. It passes content type and length
 * through unchanged. writeTo pushes the wrapped body's bytes through a CountingSink, and each
 * write adds to a running total and calls ProgressListener.onProgress with that total and the
 * wrapped length.
 */
package app.net;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public final class ProgressRequestBody extends RequestBody {
    public final RequestBody body;
    public final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public final MediaType contentType() {
        return body.contentType();
    }

    @Override
    public final long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // -1 is OkHttp's marker for an unknown length, so listeners may receive -1 as the
            // total.
            return -1;
        }
    }

    @Override
    public final void writeTo(@NonNull BufferedSink sink) throws IOException {
        CountingSink countingSink = new CountingSink(sink);
        // The buffer sits above the counter, so progress is reported per flushed chunk; the flush
        // below pushes the last buffered bytes, or the final progress call would be lost.
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    public final class CountingSink extends ForwardingSink {
        /**
         * Each writeTo creates a new sink, so a retried upload counts again from zero.
         */
        public long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public final void write(@NonNull Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);

            bytesWritten += byteCount;
            // For example, a 20000-byte body might report 8192, 16384, then 20000, each with total
            // 20000.
            listener.onProgress(bytesWritten, contentLength());
        }
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }
}
