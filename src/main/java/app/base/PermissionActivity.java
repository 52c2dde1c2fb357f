/*
 * Base activity that records itself and the display width in pixels when created, and checks a
 * fixed pair of runtime permissions, camera and external storage write. It also offers two small
 * preference writes. hasAllPermissions and findMissingPermission walk the same permissions array
 * in the same order, so an index from the latter is a position in that array. Subclasses need
 * super.onCreate to run first, because the activity field is only assigned there and both
 * preference writes pass it to PrefsEditor.
 */
package app.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.PrefsEditor;

public class PermissionActivity extends AppCompatActivity {
    public final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public PermissionActivity activity;
    public Handler handler = new Handler();

    public int permissionRequestCode = 10;

    /**
     * Fallback width that is kept only until onCreate replaces it with the real display width.
     */
    public int screenWidth = 900;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    public final boolean hasAllPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the index of the first permission not granted, or -1 when all are granted; for
     * example, with only the camera granted the result is 1.
     */
    public final int findMissingPermission() {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the activity field, which is only set once onCreate has run.
     */
    public final void saveDiagResult() {
        PrefsEditor pref = new PrefsEditor(activity);
        pref.put("DIAGRESULT", 0);
    }

    public final void clearReplaceKey() {
        PrefsEditor pref = new PrefsEditor(activity);
        pref.put("replace_key", "");
    }
}
