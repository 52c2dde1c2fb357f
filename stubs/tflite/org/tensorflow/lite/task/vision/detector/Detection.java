// Stand-in for TensorFlow Lite's Detection (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.task.vision.detector;

import android.graphics.RectF;

import java.util.List;

import org.tensorflow.lite.support.label.Category;

public class Detection {
    private final RectF boundingBox;
    private final List<Category> categories;

    /**
     * The library builds these with Detection.create instead.
     */
    Detection(RectF boundingBox, List<Category> categories) {
        this.boundingBox = boundingBox;
        this.categories = categories;
    }

    public RectF getBoundingBox() {
        return boundingBox;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
