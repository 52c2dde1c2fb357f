// Stand-in for TensorFlow Lite's CompatibilityList (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.gpu;

public class CompatibilityList {
    /** There is no GPU delegate on this JVM. */
    public boolean isDelegateSupportedOnThisDevice() {
        return false;
    }

    /** The real one returns GPU delegate options; nothing reads them here. */
    public void getBestOptionsForThisDevice() {
    }

    /** The real one frees its native list; this one holds nothing. */
    public void close() {
    }
}
