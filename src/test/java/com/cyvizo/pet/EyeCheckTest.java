/*
 * Exercises the eye-photo check screen against SdkServer, with ShadowImageCapture supplying each
 * captured picture from its static field. openForBothEyes waits for the detector and an access
 * token, picks both eyes in the popup and waits for the camera. photographBoth then captures the
 * right eye before the left, waiting for each done flag in turn. The pictures are flat squares in
 * colours taken from SdkServer constants, so the checks' outcomes are set by colour. Further tests
 * cover model caching, refused photos, a retry after a failed diagnosis, token refresh, the pinch
 * viewer, a non-JSON answer and model decryption with a wrong key.
 */
package com.cyvizo.pet;

import android.content.Intent;
import android.view.View;

import com.cyvizo.pet.activity.check.EyeCameraActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.MappedByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.check.PinchActivity;
import app.crypto.ModelLoader;
import app.ml.DefaultTaskClassifier;
import app.ml.ObjectDetectorHelper;
import app.util.PrefsEditor;
import com.sun.net.httpserver.HttpServer;
import data.ApiCredentials;
import stub.SdkServer;
import stub.ShadowImageCapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImageCapture.class)
public class EyeCheckTest extends CheckTestBase {
    private static final int PALE_DOG = 0xC8783C; // a dog's colour, but not clear enough for the blur model's "ok"

    /**
     * A 0.09 share gives a patch side of round(sqrt(0.09) × 100) = 30, so the eye is a 30×30
     * square from (10,10) to (40,40) on the 100×100 picture.
     */
    private static byte[] eye(int colour, int eyeColour) {
        return picture(colour, eyeColour, 0.09);
    }

    /** Opens the eye check, waits for its models and sign-in, and chooses both eyes. */
    private EyeCameraActivity openForBothEyes() {
        EyeCameraActivity a = Robolectric.buildActivity(EyeCameraActivity.class, checkIntent(EyeCameraActivity.class, "DOG")).setup().get();
        // Both the detector field and a non-empty access token must be present, which means model
        // download and sign-in have both finished, before the eye popup is used.
        await(() -> a.detector != null && !a.getAccessToken().isEmpty());
        assertTrue(a.eyeSelectPopup.isShown());
        a.findViewById(R.id.select_eye_both).performClick();
        await(() -> a.camera != null);
        return a;
    }

    private static void photographBoth(EyeCameraActivity a) {
        capture(a.captureButton, eye(SdkServer.COLOUR_DOG, SdkServer.COLOUR_EYER));
        await(() -> a.eyeRightDone);
        capture(a.captureButton, eye(SdkServer.COLOUR_DOG, SdkServer.COLOUR_EYEL));
        await(() -> a.eyeLeftDone);
        assertEquals(View.VISIBLE, a.sendButton.getVisibility());
    }

    @Test
    public void checkedEyePhotosUploadToAnOkAnswer() throws Exception {
        EyeCameraActivity a = openForBothEyes();
        // server.count is given the models path prefix, and a first open is expected to fetch four
        // models.
        assertEquals(4, server.count("/sdk/v1/models/"));
        photographBoth(a);
        // Accepted photos are written to the files directory as eyer.png and eyel.png before
        // anything is sent.
        assertTrue(new File(a.getFilesDir(), "eyer.png").exists() && new File(a.getFilesDir(), "eyel.png").exists());
        JSONObject result = sendForResult(a, a.sendButton);
        assertEquals("OK", result.getString("status"));
        // The answer holds two parts, one for each photographed eye, and one diagnosis request was
        // made.
        assertEquals(2, result.getJSONObject("data").getJSONArray("parts").length());
        assertEquals(1, server.count("/sdk/v1/diagnosis/dog-eye"));
    }

    @Test
    public void onlyChangedOrMissingModelsAreDownloaded() {
        // A second open still leaves the total at four, so models already stored are reused;
        // raising the detect model's version to 2 makes the third open fetch only that model,
        // giving five.
        openForBothEyes().finish();
        openForBothEyes().finish();
        assertEquals(4, server.count("/sdk/v1/models/"));
        server.modelVersions.put("detect", 2);
        openForBothEyes();
        assertEquals(5, server.count("/sdk/v1/models/"));
    }

    @Test
    public void aPhotoFailingACheckIsRefusedWithTheReason() {
        EyeCameraActivity a = openForBothEyes();
        // Pictures and reasons pair by index: a cat-coloured body gives the animal reason, the
        // pale dog gives the blur reason, and a left-eye colour while the right eye is wanted
        // gives the detect reason. Each refusal must leave eyeRightDone false and write no
        // eyer.png.
        byte[][] pictures = {eye(SdkServer.COLOUR_CAT, SdkServer.COLOUR_EYER), eye(PALE_DOG, SdkServer.COLOUR_EYER), eye(SdkServer.COLOUR_DOG, SdkServer.COLOUR_EYEL)};
        int[] reasons = {R.string.eye_check_animal, R.string.eye_check_blur, R.string.eye_check_detect};
        for (int i = 0; i < pictures.length; i++) {
            String reason = a.getString(reasons[i]);
            capture(a.captureButton, pictures[i]);
            await(() -> reason.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(a.eyeRightDone);
            assertFalse(new File(a.getFilesDir(), "eyer.png").exists());
        }
    }

    @Test
    public void retryShowsTheEyesToRetakeAndTheyCanBeRetaken() throws Exception {
        EyeCameraActivity a = openForBothEyes();
        photographBoth(a);
        // With minContrast at 100 the diagnosis asks for a retake, which shows as the expanded
        // error sheet; setting it back to 4 lets the same pictures pass.
        server.minContrast = 100;
        a.sendButton.performClick();
        await(() -> a.errorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals(2, a.viewPager.getAdapter().getCount());
        // The pager has one page per eye to retake, and the right eye comes first; moving to page
        // 1 must move the dot indicator with it.
        assertEquals("EYER", a.detectionResults.get(0).getString(0));
        a.viewPager.setCurrentItem(1);
        assertEquals(View.VISIBLE, a.dotOnViews[1].getVisibility());
        assertEquals(View.GONE, a.dotOnViews[0].getVisibility());
        // Confirming the error clears both done flags, so both eyes have to be photographed again.
        a.errorConfirmButton.performClick();
        assertFalse(a.eyeRightDone || a.eyeLeftDone);
        server.minContrast = 4;
        photographBoth(a);
        assertEquals("OK", sendForResult(a, a.sendButton).getString("status"));
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheUpload() throws Exception {
        EyeCameraActivity a = openForBothEyes();
        // A saved timestamp of 0 makes the stored token count as expired, so the upload calls the
        // refresh path exactly once before sending.
        new PrefsEditor(a).saveTimestamp(0);
        photographBoth(a);
        assertEquals("OK", sendForResult(a, a.sendButton).getString("status"));
        assertEquals(1, server.count("/sdk/v1/token/refresh"));
    }

    @Test
    public void pinchViewDeletesAPhotoAndTheCheckAsksForThatEyeAgain() {
        EyeCameraActivity a = openForBothEyes();
        photographBoth(a);
        // Tapping the right-eye thumbnail starts PinchActivity for a result. The test builds that
        // activity from the same intent, deletes and closes it, and hands its result back with
        // receiveResult; the idles let work posted after delete and close run first.
        a.eyeRightImage.performClick();
        Intent viewer = shadowOf(a).getNextStartedActivityForResult().intent;
        PinchActivity pinch = Robolectric.buildActivity(PinchActivity.class, viewer).setup().get();
        pinch.delete.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        pinch.close.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(a).receiveResult(viewer, shadowOf(pinch).getResultCode(), shadowOf(pinch).getResultIntent());
        assertFalse(a.eyeRightDone);
        assertTrue(a.eyeLeftDone);
        // After the right photo is deleted, only the right eye is undone, the prompt asks for it
        // again and the send button is hidden.
        assertEquals(a.getString(R.string.focus_eye_right), a.focusMessage.getText().toString());
        assertEquals(View.GONE, a.sendButton.getVisibility());
    }

    @Test
    public void twoQuickCapturesOfAnEyeAreEachChecked() {
        EyeCameraActivity a = openForBothEyes();
        // Two right-eye captures are fired back to back without waiting; the right eye must still
        // end up done, and a left-eye capture must then complete the left eye.
        capture(a.captureButton, eye(SdkServer.COLOUR_DOG, SdkServer.COLOUR_EYER));
        capture(a.captureButton, eye(SdkServer.COLOUR_DOG, SdkServer.COLOUR_EYER));
        await(() -> a.eyeRightDone);
        capture(a.captureButton, eye(SdkServer.COLOUR_DOG, SdkServer.COLOUR_EYEL));
        await(() -> a.eyeLeftDone);
    }

    @Test
    public void anAnswerThatIsNotJsonToastsAndSendWorksAgain() throws Exception {
        EyeCameraActivity a = openForBothEyes();
        photographBoth(a);
        // A local server bound to port 0 gets a free port and answers every path with a 502 HTML
        // page. Pointing apiCredentials at it makes the upload receive a body that is not JSON.
        // The screen must toast the communication error, hide the loading view and re-enable send.
        // The server is stopped in finally even when an assertion fails.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
        ApiCredentials c = a.apiCredentials;
        a.apiCredentials = new ApiCredentials(c.region, "http://127.0.0.1:" + gateway.getAddress().getPort(), c.clientId, c.clientKeyId, c.clientKeySecret);
        try {
            a.sendButton.performClick();
            await(() -> a.getString(R.string.server_communication_error).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, a.loadingView.getVisibility());
            assertTrue(a.sendButton.isEnabled());
        } finally {
            gateway.stop(0);
        }
    }

    @Test
    public void modelsThatCannotBeDecryptedStopTheCheckWithAMessage() {
        Intent intent = checkIntent(EyeCameraActivity.class, "DOG");
        // Putting "short" in place of the client key means the models cannot be decrypted: a toast
        // appears, readyToStart stays false, and building the classifier or detector with
        // tfliteKey throws IllegalStateException.
        intent.putExtra("ttConf", intent.getStringExtra("ttConf").replace(CLIENT_KEY, "short"));
        EyeCameraActivity a = Robolectric.buildActivity(EyeCameraActivity.class, intent).setup().get();
        await(() -> a.getString(R.string.eye_model_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.readyToStart);
        assertThrows(IllegalStateException.class, () -> new DefaultTaskClassifier(a, a.tfliteKey));
        assertThrows(IllegalStateException.class, () -> new ObjectDetectorHelper(a, a.tfliteKey));
    }

    @Test
    public void deletingTheOnlyPhotoTwiceQuicklyClosesThePinchViewOnce() {
        // The ImageCheck array {true, false} marks only the first photo as present. Two quick
        // deletes must leave the viewer finishing after 100 ms, with a result that marks that
        // photo as gone.
        Intent viewer = new Intent(app, PinchActivity.class).putExtra("ImageCheck", new boolean[]{true, false});
        PinchActivity pinch = Robolectric.buildActivity(PinchActivity.class, viewer).setup().get();
        pinch.delete.performClick();
        pinch.delete.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(pinch.isFinishing());
        assertFalse(shadowOf(pinch).getResultIntent().getBooleanArrayExtra("ImageCheck")[0]);
    }

    @Test
    public void modelLoaderRefusesAModelEncryptedWithAnotherKey() throws Exception {
        // The server's encrypted detect model, written to a file, decrypts with CLIENT_KEY and
        // MODEL_IV to readable text with a known start. The same model encrypted by a second
        // server holding a different client key must make loadModel throw IllegalStateException.
        File model = new File(app.getFilesDir(), "EnDE.tflite");
        char[] iv = SdkServer.MODEL_IV.toCharArray();
        try (FileOutputStream out = new FileOutputStream(model)) {
            out.write(server.encryptedModel("detect"));
        }
        MappedByteBuffer buffer = ModelLoader.loadModel(app, "EnDE.tflite", CLIENT_KEY.toCharArray(), iv);
        byte[] text = new byte[buffer.remaining()];
        buffer.get(text);
        assertTrue(new String(text, StandardCharsets.UTF_8).startsWith("tflite-standin detector"));

        try (FileOutputStream out = new FileOutputStream(model)) {
            out.write(new SdkServer("key-id", "key-secret", "fedcba9876543210").encryptedModel("detect"));
        }
        assertThrows(IllegalStateException.class, () -> ModelLoader.loadModel(app, "EnDE.tflite", CLIENT_KEY.toCharArray(), iv));
    }
}
