/*
 * Concrete subclass that passes the activity, model file name and key straight to ClassifierBase,
 * so it inherits the NNAPI classifier setup and recognizeImage and rethrows the same checked
 * exceptions.
 */
package app.ml;

import android.app.Activity;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public final class NnapiClassifier extends ClassifierBase {
    public NnapiClassifier(Activity activity, String modelFileName, char[] tfliteKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException {
        super(activity, modelFileName, tfliteKey);
    }
}
