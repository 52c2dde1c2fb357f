/*
 * Builds a Task API ObjectDetector on four CPU threads from the EnDE.tflite buffer returned by
 * ModelLoader, then turns each detection found in a bitmap into a DetectionResult. The constructor
 * fills modelBuffer and detector, and detectObjects relies on detector being set.
 */
package app.ml;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Trace;

import java.nio.MappedByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.tensorflow.lite.gpu.CompatibilityList;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.task.core.BaseOptions;
import org.tensorflow.lite.task.vision.detector.Detection;
import org.tensorflow.lite.task.vision.detector.ObjectDetector;

import app.check.StringBuilderFactory;
import app.crypto.ModelLoader;

/**
 * Object detector that loads the encrypted "EnDE.tflite" model and returns the top detection.
 */
public final class ObjectDetectorHelper {

    /**
     * Handed to ModelLoader.loadModel with the caller's tfliteKey; it is set before the
     * constructor body runs.
     */
    public char[] modelKey = new char[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '_'};
    public ObjectDetector detector;
    public MappedByteBuffer modelBuffer;

    public ObjectDetectorHelper(Context context, char[] tfliteKey) {
        BaseOptions.Builder baseOptionsBuilder = BaseOptions.builder();
        // GPU compatibility is queried, but the results are not used.
        CompatibilityList compatList = new CompatibilityList();
        compatList.isDelegateSupportedOnThisDevice();
        compatList.getBestOptionsForThisDevice();
        compatList.close();

        try {
            modelBuffer = ModelLoader.loadModel(context, "EnDE.tflite", tfliteKey, modelKey);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            // Wraps the checked loading exceptions in an unchecked IllegalStateException that
            // keeps the cause, so the constructor declares no throws clause.
            throw new IllegalStateException("cannot decrypt model EnDE.tflite", e);
        }

        ObjectDetector.ObjectDetectorOptions.Builder builder =
                ObjectDetector.ObjectDetectorOptions.builder()
                        .setBaseOptions(baseOptionsBuilder.setNumThreads(4).build()).setMaxResults(1);
        detector = ObjectDetector.createFromBufferAndOptions(modelBuffer, builder.build());
    }

    public final List<DetectionResult> detectObjects(Bitmap bitmap) {
        Trace.beginSection("recognizeImage2");
        // Unlike the classifiers, no ImageProcessor is applied; the bitmap is wrapped directly
        // with TensorImage.fromBitmap.
        List<Detection> results = detector.detect(TensorImage.fromBitmap(bitmap));
        ArrayList<DetectionResult> data = new ArrayList<>();
        for (int i = 0; i < results.size(); ++ i) {
            // The key is the detection's index as text, for example 0 for the first. Only the
            // first category of each detection supplies the label and score, so a detection with
            // no categories would throw on get(0).
            data.add(new DetectionResult(StringBuilderFactory.create("").append(i).toString(), results.get(i).getCategories().get(0).getLabel(),
                    results.get(i).getCategories().get(0).getScore(), results.get(i).getBoundingBox()));
        }

        Trace.endSection();
        return data;
    }
}
