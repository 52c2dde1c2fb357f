// Stand-in for TensorFlow Lite's ObjectDetector (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.task.vision.detector;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.task.core.BaseOptions;

/**
 * Runs a stand-in model: UTF-8 text, first line "tflite-standin detector", then lines "label <name> <RRGGBB>".
 * A label's box bounds the pixels whose red, green and blue are each within TOLERANCE of the label's colour
 * (picture coordinates, right and bottom exclusive); its score is the fraction of the box that matches.
 * The best maxResults labels found come first.
 */
public class ObjectDetector {
    private static final int TOLERANCE = 32;

    private final List<String> labels = new ArrayList<>();
    private final List<Integer> colours = new ArrayList<>();
    private final int maxResults;

    private ObjectDetector(ByteBuffer modelBuffer, int maxResults) {
        String[] lines = StandardCharsets.UTF_8.decode(modelBuffer.duplicate()).toString().split("\n");
        if (!lines[0].trim().equals("tflite-standin detector")) {
            throw new IllegalArgumentException("not a stand-in detector model");
        }
        for (String line : lines) {
            String[] fields = line.trim().split(" +");
            if (fields[0].equals("label")) {
                labels.add(fields[1]);
                colours.add(Integer.parseInt(fields[2], 16));
            }
        }
        this.maxResults = maxResults;
    }

    public static ObjectDetector createFromBufferAndOptions(ByteBuffer modelBuffer, ObjectDetectorOptions options) {
        return new ObjectDetector(modelBuffer, options.maxResults);
    }

    public List<Detection> detect(TensorImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        List<Detection> detections = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            int colour = colours.get(i);
            int left = width, top = height, right = -1, bottom = -1, matches = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = pixels[y * width + x];
                    if (Math.abs(((pixel >> 16) & 0xff) - ((colour >> 16) & 0xff)) <= TOLERANCE
                            && Math.abs(((pixel >> 8) & 0xff) - ((colour >> 8) & 0xff)) <= TOLERANCE
                            && Math.abs((pixel & 0xff) - (colour & 0xff)) <= TOLERANCE) {
                        matches++;
                        left = Math.min(left, x);
                        top = Math.min(top, y);
                        right = Math.max(right, x);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            if (matches > 0) {
                float score = matches / (float) ((right - left + 1) * (bottom - top + 1));
                detections.add(new Detection(new RectF(left, top, right + 1, bottom + 1),
                        Collections.singletonList(new Category(labels.get(i), score))));
            }
        }
        Collections.sort(detections, (a, b) ->
                Float.compare(b.getCategories().get(0).getScore(), a.getCategories().get(0).getScore()));
        return detections.subList(0, Math.min(maxResults, detections.size()));
    }

    public static class ObjectDetectorOptions {
        private final int maxResults;

        private ObjectDetectorOptions(int maxResults) {
            this.maxResults = maxResults;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private int maxResults = Integer.MAX_VALUE;

            /** The stand-in runs on the calling thread: delegates and thread counts change nothing. */
            public Builder setBaseOptions(BaseOptions baseOptions) {
                return this;
            }

            public Builder setMaxResults(int maxResults) {
                this.maxResults = maxResults;
                return this;
            }

            public ObjectDetectorOptions build() {
                return new ObjectDetectorOptions(maxResults);
            }
        }
    }
}
