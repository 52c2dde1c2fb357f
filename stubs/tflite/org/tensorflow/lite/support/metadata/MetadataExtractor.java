// Stand-in for TensorFlow Lite's MetadataExtractor (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.support.metadata;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Reads a stand-in model: UTF-8 text whose first line is "tflite-standin <kind>", with lines "input <dimensions>". */
public class MetadataExtractor {
    private final String[] lines;

    public MetadataExtractor(ByteBuffer buffer) {
        lines = StandardCharsets.UTF_8.decode(buffer.duplicate()).toString().split("\n");
        // Rejects any real .tflite flatbuffer, which the library would parse.
        if (!lines[0].startsWith("tflite-standin ")) {
            throw new IllegalArgumentException("not a stand-in model");
        }
    }

    public int[] getInputTensorShape(int inputIndex) {
        int index = 0;
        for (String line : lines) {
            String[] fields = line.trim().split(" +");
            if (fields[0].equals("input") && index++ == inputIndex) {
                int[] shape = new int[fields.length - 1];
                for (int i = 0; i < shape.length; i++) {
                    shape[i] = Integer.parseInt(fields[i + 1]);
                }
                return shape;
            }
        }
        throw new IllegalArgumentException("the model has no input " + inputIndex);
    }
}
