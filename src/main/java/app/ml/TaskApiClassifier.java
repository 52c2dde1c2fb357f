/*
 * Builds a CPU-only Task API ImageClassifier with four threads and at most two results from the
 * EnCL.tflite buffer returned by ModelLoader, and classifies bitmaps with it. recognizeImage
 * resizes and rescales a FLOAT32 tensor image, times classify inside nested trace sections, and
 * passes the output to the static toResults. Both the success and failure paths go through
 * toResults, so an IllegalStateException from classify yields null rather than an exception.
 */
package app.ml;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import java.nio.MappedByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.task.core.BaseOptions;
import org.tensorflow.lite.task.vision.classifier.Classifications;
import org.tensorflow.lite.task.vision.classifier.ImageClassifier;

import app.check.StringBuilderFactory;
import app.crypto.ModelLoader;

/**
 * Image classifier that loads the encrypted "EnCL.tflite" model and runs it through the Task API on the CPU.
 */
public abstract class TaskApiClassifier {
    /**
     * Given to ModelLoader.loadModel next to the caller's tfliteKey; it is set before the
     * constructor body runs.
     */
    public char[] modelKey = new char[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '_'};

    public final ImageClassifier classifier;
    private final int RESOLUTION_IMAGE_SHAPE = 320;
    private final int CPU_OPTIMIZE_NMBRTHREADS = 4;

    public TaskApiClassifier(Activity activity, char[] tfliteKey) {
        final BaseOptions.Builder baseOptionsBuilder = BaseOptions.builder();
        // No useNnapi call is made here, unlike ClassifierBase, so inference runs on the CPU with
        // four threads.
        final ImageClassifier.ImageClassifierOptions options = ImageClassifier.ImageClassifierOptions.builder()
                .setBaseOptions(baseOptionsBuilder.setNumThreads(CPU_OPTIMIZE_NMBRTHREADS).build())
                .setMaxResults(2).build();
        Log.d("ClassifierWithTaskApi", "Created a Tensorflow Lite Image Classification model.");

        MappedByteBuffer modelBuffer = null;
        try {
            modelBuffer = ModelLoader.loadModel(activity, "EnCL.tflite", tfliteKey, modelKey);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            // Checked loading failures become an IllegalStateException that carries the cause,
            // which keeps the constructor free of a throws clause.
            throw new IllegalStateException("cannot decrypt model EnCL.tflite", e);
        }

        classifier = ImageClassifier.createFromBufferAndOptions(modelBuffer, options);
        int[] inputShape = new MetadataExtractor(modelBuffer).getInputTensorShape(0);
        int cropWidth = inputShape[1];
        int cropHeight = inputShape[2];
    }

    /**
     * Returns a raw List of TaskResult, or null when classify throws IllegalStateException.
     */
    public final List recognizeImage(final Bitmap source) {
        Trace.beginSection("recognizeImage");
        ImageProcessor imageProcessor = new ImageProcessor.Builder()
                .add(new ResizeOp(RESOLUTION_IMAGE_SHAPE, RESOLUTION_IMAGE_SHAPE, ResizeOp.ResizeMethod.BILINEAR))
                .add(new NormalizeOp(127.5f, 127.5f))
                .add(new QuantizeOp(128f, 1 / 128f))
                .build();
        // The bitmap is loaded into a FLOAT32 TensorImage before processing. The processor then
        // resizes to 320x320 and maps v to (v - 127.5) / 127.5 and then to x * 128 + 128; for
        // example 255 becomes 1.0 then 256, and 0 becomes -1.0 then 0.
        TensorImage tensorImage = new TensorImage(DataType.FLOAT32);
        tensorImage.load(source);
        TensorImage inputImage = imageProcessor.process(tensorImage);

        // Runs the inference call.
        Trace.beginSection("runInference");

        long startTime = SystemClock.uptimeMillis();
        final List<Classifications> results;
        try {
            results = classifier.classify(inputImage);
        } catch (IllegalStateException e) {
            // Both trace sections are closed before the early return, so the trace stays balanced
            // when classify fails.
            Trace.endSection();
            Trace.endSection();
            return toResults(null);
        }
        long endTime = SystemClock.uptimeMillis();
        // Logs the inference time in milliseconds, measured with uptimeMillis around classify
        // only.
        Log.v("ClassifierWithTaskApi", StringBuilderFactory.create("Timecost to run model inference object classification: ").append(endTime - startTime).toString());
        Trace.endSection();
        Trace.endSection();
        return toResults(results);
    }

    // Converts the categories of the first classification head into results.
    public static List<TaskResult> toResults(List<Classifications> output) {
        // A null output passes straight through as null, and this is how recognizeImage reports a
        // failed classify.
        if (output == null) {
            return null;
        }

        final ArrayList<TaskResult> recognitions = new ArrayList<>();

        // Reads only the first head; output must hold at least one Classifications, since get(0)
        // on an empty list throws IndexOutOfBoundsException.
        for (Category category : output.get(0).getCategories()) {
            // key is rebuilt from the label, so both fields carry the same label text.
            recognitions.add(new TaskResult(StringBuilderFactory.create("").append(category.getLabel()).toString(), category.getLabel(), category.getScore()));
        }
        return recognitions;
    }

    //Primary Data class
    public static final class TaskResult {
        public final String key, label;
        public final Float score;
        /**
         * The constructor leaves this null, and toString only shows it once a caller sets it.
         */
        public RectF boundingBox;

        public TaskResult(final String key, final String label, final Float score) {
            this.key = key; this.label = label; this.score = score; this.boundingBox = null;
        }

        @Override
        public final String toString() {
            // A piece is added for each non-null field, each with a trailing space; for example
            // key and label dog with score 0.5f give [dog] dog (50.0%) after trim removes the last
            // space.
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
