package com.cyvizo.pet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvizo.pet.activity.check.EyeCameraActivity;
import com.cyvizo.pet.activity.check.SkinCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.ShadowImageCapture;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host app's part. Starts the SDK server stand-in, opens the skin and the eye check with
 * the extras a host app passes, prints what each screen shows and the result it returns when it is closed.
 * Run: mvn -B -q test -Dtest=HostStart [-DpetType=CAT]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImageCapture.class)
public class HostStart extends CheckTestBase {

    @Test
    public void start() {
        // petType comes from -DpetType and is DOG when the property is not given.
        String petType = System.getProperty("petType", "DOG");
        System.out.println("SDK server stand-in at " + server.url() + ", petType " + petType);
        SkinCameraActivity skin = Robolectric.buildActivity(SkinCameraActivity.class, checkIntent(SkinCameraActivity.class, petType)).setup().get();
        await(() -> !skin.getAccessToken().isEmpty());
        show(skin);
        EyeCameraActivity eye = Robolectric.buildActivity(EyeCameraActivity.class, checkIntent(EyeCameraActivity.class, petType)).setup().get();
        // The eye screen is printed only once its detector has been set.
        await(() -> eye.detector != null);
        show(eye);
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
        // The screen is closed through its own close button, and the test waits for isFinishing so
        // that the result code and intent are read after the screen has set them.
        screen.findViewById(R.id.close).performClick();
        await(screen::isFinishing);
        System.out.println("== closed, result code " + shadowOf(screen).getResultCode() + ", result " + shadowOf(screen).getResultIntent());
    }

    private static void print(View view) {
        // Hidden views and all their children are skipped, and empty TextViews print nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
