// Stand-in for TensorFlow Lite's NormalizeOp (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.support.common.ops;

/** Keeps the picture as is: the stand-in models read its colours (see ImageProcessor.Builder). */
public class NormalizeOp {
    /**
     * Arguments ignored; the library applies (x - mean) / stddev.
     */
    public NormalizeOp(float mean, float stddev) {
    }
}
