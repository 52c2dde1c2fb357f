package com.cyvizo.pet;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.SdkServer;
import stub.ShadowImageCapture;
import stub.StubCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host app's part for the check screens: the SDK server stand-in, a camera, permissions, and the Intent. */
public abstract class CheckTestBase {
    /**
     * The screen's config and the server share this key, so models the server encrypts can be
     * opened by the app. Tests that swap it out of the config expect decryption to fail.
     */
    public static final String CLIENT_KEY = "0123456789abcdef";
    public SdkServer server;
    public Application app;

    @Before
    public void startHost() throws Exception {
        // These credentials must match the ones written into the config by checkIntent, or sign-in
        // fails.
        server = new SdkServer("key-id", "key-secret", CLIENT_KEY);
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is created in a test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StubCamera.install(app);
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
        // The camera provider is process-wide; shutting it down lets the next test bind a fresh
        // one. Idling then runs what the shutdown posted.
        ProcessCameraProvider.shutdown();
        ShadowLooper.idleMainLooper();
    }

    public Intent checkIntent(Class<? extends Activity> screen, String petType) {
        String conf = "{\"service_host\":\"" + server.url() + "\",\"service_region\":\"US\",\"clientId\":\"vendor\","
                + "\"clientKeyId\":\"key-id\",\"clientKeySecret\":\"key-secret\",\"clientKey\":\"" + CLIENT_KEY + "\"}";
        return new Intent(app, screen).putExtra("ttConf", conf).putExtra("petType", petType).putExtra("petName", "Bori")
                .putExtra("petPhoto", "").putExtra("petId", "7").putExtra("isSamsungCustom", false);
    }

    /** Runs the main looper (and its clock) until the condition holds, while the server and camera threads work. */
    public static void await(BooleanSupplier condition) {
        // 400 rounds, each moving the looper clock 50 ms and sleeping 10 ms of real time: up to 20
        // s of looper time and about 4 s of real time.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** A PNG of the given colour with a square patch of another colour covering the given share of its area. */
    public static byte[] picture(int colour, int patchColour, double patchShare) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The OR makes the colour opaque, so callers pass plain 0xRRGGBB values.
        canvas.drawColor(0xff000000 | colour);
        Paint paint = new Paint();
        paint.setColor(0xff000000 | patchColour);
        // The square's side is the root of the share times the 100 px width. For example, 0.09
        // gives 30 px, which is 900 of 10000 pixels. The 10 px offset keeps it inside for shares
        // up to 0.81.
        int side = (int) Math.round(Math.sqrt(patchShare) * 100);
        canvas.drawRect(10, 10, 10 + side, 10 + side, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour a view draws at its centre. */
    public static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Takes a photo of the given picture with the screen's capture button. */
    public static void capture(View captureButton, byte[] picture) {
        // Set before the touch, because the capture that the touch starts reads it.
        ShadowImageCapture.picture = picture;
        captureButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Sends the photos and returns the answer the screen finished with. */
    public static JSONObject sendForResult(Activity screen, View sendButton) throws Exception {
        sendButton.performClick();
        await(screen::isFinishing);
        // Checked only after the screen is finishing, when its result is in place.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("result"));
    }
}
