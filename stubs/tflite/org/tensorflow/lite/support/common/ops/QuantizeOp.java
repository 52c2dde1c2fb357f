// Stand-in for TensorFlow Lite's QuantizeOp (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.support.common.ops;

/** Keeps the picture as is: the stand-in models read its colours (see ImageProcessor.Builder). */
public class QuantizeOp {
    /**
     * Arguments ignored; the library quantizes values with them.
     */
    public QuantizeOp(float zeroPoint, float scale) {
    }
}
