// Stand-in for TensorFlow Lite's BaseOptions (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.task.core;

public class BaseOptions {
    public static Builder builder() {
        return new Builder();
    }

    /** The stand-in runs on the calling thread: delegates and thread counts change nothing. */
    public static class Builder {
        public Builder useNnapi() {
            return this;
        }

        public Builder setNumThreads(int numThreads) {
            return this;
        }

        /**
         * Keeps none of the settings.
         */
        public BaseOptions build() {
            return new BaseOptions();
        }
    }
}
