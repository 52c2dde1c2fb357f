// Stand-in for TensorFlow Lite's Category (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.support.label;

/**
 * No display name or index, unlike the library's Category.
 */
public class Category {
    private final String label;
    private final float score;

    public Category(String label, float score) {
        this.label = label;
        this.score = score;
    }

    public String getLabel() {
        return label;
    }

    public float getScore() {
        return score;
    }
}
