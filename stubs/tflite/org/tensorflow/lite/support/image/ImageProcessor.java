// Stand-in for TensorFlow Lite's ImageProcessor (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.support.image;

import java.util.ArrayList;
import java.util.List;

import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.ops.ResizeOp;

public class ImageProcessor {
    private final List<ResizeOp> resizes;

    private ImageProcessor(List<ResizeOp> resizes) {
        this.resizes = resizes;
    }

    public TensorImage process(TensorImage image) {
        for (ResizeOp resize : resizes) {
            image = resize.apply(image);
        }
        return image;
    }

    public static class Builder {
        private final List<ResizeOp> resizes = new ArrayList<>();

        public Builder add(ResizeOp op) {
            resizes.add(op);
            return this;
        }

        // The stand-in models compare picture colours, which normalizing and quantizing would only rescale.
        public Builder add(NormalizeOp op) {
            return this;
        }

        public Builder add(QuantizeOp op) {
            return this;
        }

        public ImageProcessor build() {
            return new ImageProcessor(new ArrayList<>(resizes));
        }
    }
}
