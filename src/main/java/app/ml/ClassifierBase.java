/*
 * Builds a Task API ImageClassifier from a buffer returned by ModelLoader, set up for NNAPI with
 * four threads and at most two results, then classifies bitmaps on demand. recognizeImage depends
 * on the final classifier field that the constructor fills. It resizes and rescales the bitmap,
 * runs classify inside nested trace sections, and turns the categories of the first output head
 * into Recognition objects.
 */
package app.ml;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.os.Trace;

import androidx.annotation.NonNull;

import java.nio.MappedByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.task.core.BaseOptions;
import org.tensorflow.lite.task.core.vision.ImageProcessingOptions;
import org.tensorflow.lite.task.vision.classifier.Classifications;
import org.tensorflow.lite.task.vision.classifier.ImageClassifier;

import app.check.StringBuilderFactory;
import app.crypto.ModelLoader;

/**
 * Image classifier that loads an encrypted TensorFlow Lite model and runs it through the Task API with NNAPI.
 */
public abstract class ClassifierBase {
    public final ImageClassifier classifier;
    /**
     * Passed to ModelLoader.loadModel together with the caller's tfliteKey; field initializers run
     * before the constructor body, so this array is set when the load happens.
     */
    public char[] modelKey = new char[] {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '_'};

    private static final int RESOLUTION = 320;

    private static final int KIRIN990 = 4;

    public ClassifierBase(Activity activity, String modelFileName, char[] tfliteKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException {
        // NNAPI is requested here, which is what separates this setup from the CPU-only options in
        // TaskApiClassifier.
        BaseOptions.Builder baseOptionsBuilder = BaseOptions.builder().useNnapi();
        baseOptionsBuilder.setNumThreads(KIRIN990);

        // setMaxResults(2) caps the categories per output head, so recognizeImage returns at most
        // two Recognition entries.
        final ImageClassifier.ImageClassifierOptions options = ImageClassifier.ImageClassifierOptions.builder().setBaseOptions(baseOptionsBuilder.build()).setMaxResults(2).build();
        // Checked exceptions from loading leave the constructor unchanged, whereas
        // ObjectDetectorHelper and TaskApiClassifier wrap them in IllegalStateException.
        MappedByteBuffer modelBuffer = ModelLoader.loadModel(activity, modelFileName, tfliteKey, modelKey);
        classifier = ImageClassifier.createFromBufferAndOptions(modelBuffer, options);
        int[] inputShape = new MetadataExtractor(modelBuffer).getInputTensorShape(0);
        int width = inputShape[1];
        int height = inputShape[2];
    }

    /**
     * Returns a raw List holding Recognition objects, or null when classify returns null.
     */
    public final List recognizeImage(final Bitmap bitmap, int width, int height) {
        Trace.beginSection("recognizeImage");
        // Create preprocessor for the image.
        ImageProcessor imageProcessor = new ImageProcessor.Builder()
                .add(new ResizeOp(RESOLUTION, RESOLUTION, ResizeOp.ResizeMethod.BILINEAR))
                .add(new NormalizeOp(127.5f, 127.5f))
                .add(new QuantizeOp(128f, 1 / 128f))
                .build();

        // Create an TensorImage object from the bitmap and apply the preprocessors.
        TensorImage       tImage = TensorImage.fromBitmap(bitmap);
        // The pipeline resizes to 320x320 bilinearly, maps each value v to (v - 127.5) / 127.5,
        // then QuantizeOp maps x to x * 128 + 128; for example 255 becomes 1.0 then 256, 0 becomes
        // -1.0 then 0, and 127.5 becomes 0 then 128.
        TensorImage inputImage = imageProcessor.process(tImage);

        int cropSize = Math.min(width, height);

        // Runs the inference call.
        Trace.beginSection("runInference");

        long startTime = SystemClock.uptimeMillis();

        // Orientation options; built but not passed to the classifier.
        ImageProcessingOptions imageOptions = ImageProcessingOptions.builder().setOrientation
                (ImageProcessingOptions.Orientation.TOP_LEFT).build();

        final List<Classifications> results = classifier.classify(inputImage);
        long endTime = SystemClock.uptimeMillis();
        // These two calls close runInference and then recognizeImage, matching the two
        // beginSection calls, and they run before the null check so the early return leaves no
        // section open.
        Trace.endSection();
        Trace.endSection();
        if (results == null) {
            return null;
        }

        final ArrayList<Recognition> recognitions = new ArrayList<>();

        // Only the first Classifications head is read; its categories are already limited by
        // setMaxResults(2).
        for (Category category : results.get(0).getCategories()) {
            // key is built from the label text, so key and label carry the same label.
            recognitions.add(new Recognition(StringBuilderFactory.create("").append(category.getLabel()).toString(), category.getLabel(), category.getScore()));
        }
        return recognitions;
    }

    /**
     * One classification outcome: key, label and score are fixed at construction, while
     * boundingBox stays null unless a caller assigns it.
     */
    public static final class Recognition {
        public final String key, label;
        public final Float score;
        public RectF boundingBox;

        public Recognition(final String key, final String label, final Float score) {
            this.key = key; this.label = label; this.score = score; this.boundingBox = null;
        }

        @SuppressLint("DefaultLocale")
        @NonNull
        @Override
        public final String toString() {
            // Each non-null field adds a piece followed by a space; for example key cat, label cat
            // and score 0.873f give [cat] cat (87.3%) once trim drops the trailing space.
            String resultString = "";
            if (key != null) {
                resultString += "[" + key + "] ";
            } if (label != null) {
                resultString = StringBuilderFactory.create(resultString).append(label).append(" ").toString();
            } if (score != null) {
                resultString = StringBuilderFactory.create(resultString).append(String.format("(%.1f%%) ", score * 100.0f)).toString();
            } if (boundingBox != null) {
                resultString = StringBuilderFactory.create(resultString).append(boundingBox).append(" ").toString();
            }
            return resultString.trim();
        }
    }
}
