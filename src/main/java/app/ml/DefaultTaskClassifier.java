/*
 * Final subclass that only forwards the activity and key array to TaskApiClassifier.
 */
package app.ml;

import android.app.Activity;

public final class DefaultTaskClassifier extends TaskApiClassifier {
    public DefaultTaskClassifier(Activity activity, char[] tfliteKey) {
        super(activity, tfliteKey);
    }
}
