// Stand-in for TensorFlow Lite's ResizeOp (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.support.image.ops;

import android.graphics.Bitmap;

import org.tensorflow.lite.support.image.TensorImage;

public class ResizeOp {
    public enum ResizeMethod {
        BILINEAR
    }

    private final int targetHeight;
    private final int targetWidth;

    public ResizeOp(int targetHeight, int targetWidth, ResizeMethod resizeMethod) {
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
    }

    public TensorImage apply(TensorImage image) {
        return TensorImage.fromBitmap(Bitmap.createScaledBitmap(image.getBitmap(), targetWidth, targetHeight, true));
    }
}
