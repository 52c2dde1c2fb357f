// Stand-in for TensorFlow Lite's ImageProcessingOptions (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.task.core.vision;

public class ImageProcessingOptions {
    public enum Orientation {
        TOP_LEFT
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setOrientation(Orientation orientation) {
            return this;
        }

        public ImageProcessingOptions build() {
            return new ImageProcessingOptions();
        }
    }
}
