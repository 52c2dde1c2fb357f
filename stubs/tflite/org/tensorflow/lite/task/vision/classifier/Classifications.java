// Stand-in for TensorFlow Lite's Classifications (the real library runs native inference that cannot load on this JVM).
package org.tensorflow.lite.task.vision.classifier;

import java.util.List;

import org.tensorflow.lite.support.label.Category;

/**
 * No head index or name, unlike the library.
 */
public class Classifications {
    private final List<Category> categories;

    Classifications(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
