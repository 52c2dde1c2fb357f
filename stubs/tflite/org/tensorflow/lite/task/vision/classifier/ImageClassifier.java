// Stand-in for TensorFlow Lite's ImageClassifier (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.task.vision.classifier;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.task.core.BaseOptions;

/**
 * Runs a stand-in model: UTF-8 text, first line "tflite-standin classifier", then lines "label <name> <RRGGBB>".
 * A label's score is 1 - the distance between the picture's mean colour and the label's colour, over the
 * largest distance (black to white); the best maxResults come first.
 */
public class ImageClassifier {
    private final List<String> labels = new ArrayList<>();
    private final List<Integer> colours = new ArrayList<>();
    private final int maxResults;

    private ImageClassifier(ByteBuffer modelBuffer, int maxResults) {
        String[] lines = StandardCharsets.UTF_8.decode(modelBuffer.duplicate()).toString().split("\n");
        if (!lines[0].trim().equals("tflite-standin classifier")) {
            throw new IllegalArgumentException("not a stand-in classifier model");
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

    public static ImageClassifier createFromBufferAndOptions(ByteBuffer modelBuffer, ImageClassifierOptions options) {
        return new ImageClassifier(modelBuffer, options.maxResults);
    }

    public List<Classifications> classify(TensorImage image) {
        Bitmap bitmap = image.getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        double red = 0, green = 0, blue = 0;
        for (int pixel : pixels) {
            red += (pixel >> 16) & 0xff;
            green += (pixel >> 8) & 0xff;
            blue += pixel & 0xff;
        }
        red /= pixels.length;
        green /= pixels.length;
        blue /= pixels.length;

        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            int colour = colours.get(i);
            double distance = Math.sqrt(Math.pow(red - ((colour >> 16) & 0xff), 2)
                    + Math.pow(green - ((colour >> 8) & 0xff), 2) + Math.pow(blue - (colour & 0xff), 2));
            categories.add(new Category(labels.get(i), (float) (1 - distance / (255 * Math.sqrt(3)))));
        }
        Collections.sort(categories, (a, b) -> Float.compare(b.getScore(), a.getScore()));
        return Collections.singletonList(
                new Classifications(categories.subList(0, Math.min(maxResults, categories.size()))));
    }

    public static class ImageClassifierOptions {
        private final int maxResults;

        private ImageClassifierOptions(int maxResults) {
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

            public ImageClassifierOptions build() {
                return new ImageClassifierOptions(maxResults);
            }
        }
    }
}
