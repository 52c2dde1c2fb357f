// Stand-in for TensorFlow Lite's DataType (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite;

public enum DataType {
    FLOAT32
}
