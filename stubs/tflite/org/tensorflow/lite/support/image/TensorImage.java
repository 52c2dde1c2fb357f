// Stand-in for TensorFlow Lite's TensorImage (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.support.image;

import android.graphics.Bitmap;

import org.tensorflow.lite.DataType;

/** Holds the Bitmap itself, whatever the data type. */
public class TensorImage {
    private Bitmap bitmap;

    public TensorImage(DataType dataType) {
    }

    private TensorImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static TensorImage fromBitmap(Bitmap bitmap) {
        return new TensorImage(bitmap);
    }

    public void load(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
