/*
 * Robolectric checks that each check screen opens on its first view, that PercentView draws its
 * percentage as an arc, and that a LibraryLottieView inflated from a layout picks up its file,
 * looping and autoplay. Every screen is built through open(), which drains the main looper after
 * setup so work posted during creation has run before anything is asserted. The class starts no
 * server of its own, so any network call the screens make goes to the ttConf host below.
 */
package com.cyvizo.pet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.cyvizo.pet.activity.PercentView;
import com.cyvizo.pet.activity.check.DiagnosisSingleQuestionActivity;
import com.cyvizo.pet.activity.check.EyeCameraActivity;
import com.cyvizo.pet.activity.check.EyeGuideActivity;
import com.cyvizo.pet.activity.check.ReactGuidInfoActivity;
import com.cyvizo.pet.activity.check.SkinCameraActivity;
import com.cyvizo.pet.activity.check.SkinGuideActivity;
import com.cyvizo.pet.activity.menu1.PinchSkinActivity;
import com.cyvizo.pet.util.LibraryLottieView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.check.PinchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The ttConf extra a host app passes, as JSON text; service_host is loopback port 1, where
     * this class starts no server, and clientKey is 16 characters long.
     */
    static final String TT_CONF = "{\"service_host\":\"http://127.0.0.1:1\",\"service_region\":\"US\",\"clientId\":\"vendor\","
            + "\"clientKeyId\":\"id\",\"clientKeySecret\":\"secret\",\"clientKey\":\"0123456789abcdef\"}";

    /**
     * setClass points the caller's extras-only intent at the given screen. Idling the main looper
     * afterwards runs the messages that setup() posted, so the first view's visibility is final
     * before shown() looks at it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The extras a host app passes to the skin and eye checks; petPhoto is empty, so no pet photo
     * is given.
     */
    private static Intent checkIntent() {
        return new Intent().putExtra("ttConf", TT_CONF).putExtra("petType", "DOG").putExtra("petName", "Bori")
                .putExtra("petPhoto", "").putExtra("petId", "7").putExtra("isSamsungCustom", false);
    }

    /**
     * Both asserts are needed: getVisibility() checks only the view itself, while isShown() is
     * also false when any ancestor is hidden or the view is not attached to a window.
     */
    private static void shown(Activity activity, int id) {
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertTrue(activity.findViewById(id).isShown());
    }

    @Test
    public void everyScreenOpensOnItsFirstView() throws Exception {
        // Each call builds a new activity instance, so one screen's state cannot leak into the
        // next check.
        shown(open(SkinCameraActivity.class, checkIntent()), R.id.activity_guide_skin1);
        shown(open(EyeCameraActivity.class, checkIntent()), R.id.eye_select_popup);
        shown(open(SkinGuideActivity.class, new Intent()), R.id.view_pager);
        shown(open(EyeGuideActivity.class, new Intent().putExtra("petType", "DOG")), R.id.view_pager);
        shown(open(ReactGuidInfoActivity.class, new Intent().putExtra("isSkin", true)), R.id.webview);
        shown(open(DiagnosisSingleQuestionActivity.class, new Intent().putExtra("diagName", "conjunctivitis")
                .putExtra("diagNameKr", "Conjunctivitis").putExtra("part", "EYE").putExtra("petType", "DOG")), R.id.top_close);

        // This skin check is opened only to get the app's file directories. It writes an empty
        // ear.png into the external "skin" folder to match isfile[0] == true, and an empty
        // eyer.png into the internal files folder to match ImageCheck[0] == true, so each viewer
        // has a file for the entry marked as present.
        Activity app = open(SkinCameraActivity.class, checkIntent());
        File skin = app.getExternalFilesDir("skin");
        new FileOutputStream(new File(skin, "ear.png")).close();
        shown(open(PinchSkinActivity.class, new Intent().putExtra("imageCount", 1).putExtra("position", 0)
                .putExtra("orientation", "ear").putExtra("isfile", new boolean[]{true, false, false, false})), R.id.pager);
        new FileOutputStream(new File(app.getFilesDir(), "eyer.png")).close();
        shown(open(PinchActivity.class, new Intent().putExtra("ImageCheck", new boolean[]{true, false}).putExtra("position", 0)), R.id.pager);
    }

    @Test
    public void percentViewDrawsItsPercentageAsAnArcAndNothingAtZero() {
        // The view is laid out at 100x100, so its centre is (50, 50), and (60, 30) lies in the
        // top-right quarter. With no percentage set, that pixel stays transparent.
        PercentView view = new PercentView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(60, 30));

        view.setPercentage(90); // a quarter circle, clockwise from the top
        view.draw(new Canvas(bitmap));
        // At 90 percent, (60, 30) in the top-right quarter must be painted. (40, 30) in the
        // top-left and (60, 70) in the bottom-right must stay clear, which shows that the arc
        // starts at the top and runs clockwise.
        assertTrue(Color.alpha(bitmap.getPixel(60, 30)) > 0);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(40, 30));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(60, 70));
    }

    @Test
    public void lottieViewFromALayoutTakesItsFileLoopAndAutoplay() {
        // The skin camera layout is inflated under AppTheme inside a plain Activity. The loading
        // parent and the first guide are made visible, so both Lottie views are on screen once the
        // content is set. Idling the looper then lets their compositions load.
        Activity host = Robolectric.setupActivity(Activity.class);
        View root = LayoutInflater.from(new ContextThemeWrapper(host, R.style.AppTheme)).inflate(R.layout.activity_skincamera, null);
        root.findViewById(R.id.loadingparentview).setVisibility(View.VISIBLE);
        root.findViewById(R.id.activity_guide_skin1).setVisibility(View.VISIBLE);
        host.setContentView(root);
        LibraryLottieView autoPlaying = root.findViewById(R.id.check_loading), waiting = root.findViewById(R.id.handloading1_skin);
        ShadowLooper.idleMainLooper();
        assertNotNull(autoPlaying.getComposition());
        assertNotNull(waiting.getComposition());
        assertTrue(autoPlaying.getFrame() > 0); // played (Robolectric runs it through at once)
        // The hand animation has a composition but is still on frame 0, so it does not autoplay.
        assertEquals(0, waiting.getFrame(), 0);
        assertNotEquals(0, autoPlaying.getRepeatCount()); // looping (Robolectric's animator counts INFINITE as one repeat)
        // A view built in code, without the layout's attributes, does not loop, so the repeat
        // count checked above comes from the layout.
        assertEquals(0, new LibraryLottieView(host).getRepeatCount());
    }
}
