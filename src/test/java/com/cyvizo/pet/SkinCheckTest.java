package com.cyvizo.pet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.TorchState;

import com.cyvizo.pet.activity.check.SkinCameraActivity;
import com.cyvizo.pet.activity.menu1.PinchSkinActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.util.PrefsEditor;
import stub.ShadowImageCapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImageCapture.class)
public class SkinCheckTest extends CheckTestBase {

    /**
     * The two colours have a luminance (0.299R + 0.587G + 0.114B) of about 99 and 196. Any mix of
     * them therefore has a mean far above a brightness minimum of 40.
     */
    private static byte[] good() {
        return picture(0x8B5A2B, 0xE0C090, 0.25);
    }

    /**
     * The luminances here are about 5 and 20, so whatever share each colour takes, the mean stays
     * under 40. The retry test relies on this to get a DARK answer for both parts.
     */
    private static byte[] dark() {
        return picture(0x050505, 0x141414, 0.25);
    }

    /** Opens the skin check, signs in, walks the first-use guide and chooses the ear and the belly. */
    private SkinCameraActivity openWithEarAndBelly() {
        // Sign-in runs asynchronously, so the test waits for a non-empty access token before
        // touching the guide.
        SkinCameraActivity a = Robolectric.buildActivity(SkinCameraActivity.class, checkIntent(SkinCameraActivity.class, "DOG")).setup().get();
        await(() -> !a.getAccessToken().isEmpty());
        assertTrue(a.skinGuide1.isShown());
        // Each click dismisses one guide layer, in the order they are stacked. The selection
        // layout must be shown only after the last of them is gone.
        for (View layer : new View[]{a.skinGuide1, a.skinGuide1_1, a.skinGuide1_2, a.skinGuide1_3, a.skinGuide2}) layer.performClick();
        assertTrue(a.skinSelectLayout.isShown());
        a.skinSelect1Layout.performClick();
        a.skinSelect2Layout.performClick();
        // Confirming hides the selection, and the camera is then bound asynchronously. Captures
        // need a.camera, so the method waits for it.
        a.skinSelectYesTxt.performClick();
        assertFalse(a.skinSelectLayout.isShown());
        await(() -> a.camera != null);
        return a;
    }

    /**
     * The ear must be done before the belly capture, because each capture goes to the part
     * currently being photographed. The one-second idles let delayed UI steps run, and the send
     * button becomes visible only once both parts are done.
     */
    private static void photograph(SkinCameraActivity a, byte[] ear, byte[] belly) {
        capture(a.captureButton, ear);
        await(() -> a.earCheckDone);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        capture(a.captureButton, belly);
        await(() -> a.bellyCheckDone);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, a.sendButton.getVisibility());
    }

    @Test
    public void photographedPartsUploadToAnOkAnswer() throws Exception {
        SkinCameraActivity a = openWithEarAndBelly();
        a.flashButton.performClick();
        // The flash click only asks CameraX for the torch, so the test waits until the camera
        // reports TorchState.ON.
        await(() -> a.camera.getCameraInfo().getTorchState().getValue() == TorchState.ON);
        photograph(a, good(), good());
        JSONObject result = sendForResult(a, a.sendButton);
        assertEquals("OK", result.getString("status"));
        assertEquals(2, result.getJSONObject("data").getJSONArray("parts").length());
        // count() matches by prefix, so exactly one upload request reached the dog-skin diagnosis
        // path.
        assertEquals(1, server.count("/sdk/v1/diagnosis/dog-skin"));
    }

    @Test
    public void partsFlashAndPetPhotoShowAndTheirStatesDiffer() {
        SkinCameraActivity a = openWithEarAndBelly();
        int ear = centre(a.skinDefault1), belly = centre(a.skinDefault2), flashOff = centre(a.flashImage);
        // ANDing the three alpha values gives 0xff only if all three are 0xff. For example, 0xff &
        // 0x80 & 0xff is 0x80, so one translucent icon fails the check.
        assertEquals(0xff, Color.alpha(ear) & Color.alpha(belly) & Color.alpha(flashOff));
        assertNotEquals(ear, belly); // the part being photographed and the one waiting
        a.flashButton.performClick();
        assertNotEquals(flashOff, centre(a.flashImage));
        // The pet photo is loaded asynchronously, so its centre becomes opaque only after a wait.
        await(() -> Color.alpha(centre(a.petPhoto)) == 0xff);
    }

    @Test
    public void retryPagesThroughThePartsAndLetsThemBeRetaken() throws Exception {
        SkinCameraActivity a = openWithEarAndBelly();
        photograph(a, dark(), dark());
        a.sendButton.performClick();
        await(() -> a.errorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        // Both dark parts come back for retry, so the pager gets one page per part, with the ear
        // first.
        assertEquals(2, a.viewPager.getAdapter().getCount());
        assertEquals("EAR", a.skinImgArray.get(0).getString(0));
        assertEquals(View.VISIBLE, a.parentDotsIndicatorView.getVisibility());
        a.viewPager.setCurrentItem(1);
        // Moving to page 1 shows the dot for page 1 and hides the one for page 0.
        assertEquals(View.VISIBLE, a.ivArrayDotsPager1[1].getVisibility());
        assertEquals(View.GONE, a.ivArrayDotsPager1[0].getVisibility());

        a.errorConfirmButton.performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the error clears both done flags, so both parts must be photographed again
        // before sending.
        assertFalse(a.earCheckDone || a.bellyCheckDone);
        photograph(a, good(), good());
        assertEquals("OK", sendForResult(a, a.sendButton).getString("status"));
    }

    @Test
    public void anUnreadablePhotoGetsTheErrorDialog() {
        SkinCameraActivity a = openWithEarAndBelly();
        // The belly file is not an image. The upload then fails and the app shows the diag_error2
        // dialog, while keeping the send button enabled and the screen open.
        photograph(a, good(), "not a picture".getBytes());
        a.sendButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.diag_error2), message.getText().toString());
        assertTrue(a.sendButton.isEnabled());
        assertFalse(a.isFinishing());
    }

    @Test
    public void anUnreachableServerToastsAndSendWorksAgain() {
        SkinCameraActivity a = openWithEarAndBelly();
        photograph(a, good(), good());
        // With the server stopped the request cannot connect. The app must toast a communication
        // error, re-enable send and hide the loading view.
        server.stop();
        a.sendButton.performClick();
        await(() -> a.getString(R.string.server_communication_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.sendButton.isEnabled());
        assertEquals(View.GONE, a.loadingParentView.getVisibility());
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheUpload() throws Exception {
        SkinCameraActivity a = openWithEarAndBelly();
        String oldToken = a.getAccessToken();
        // The test relies on a saved timestamp of 0 making the app treat its token as expired. The
        // upload is then preceded by exactly one refresh call, which yields a different token.
        new PrefsEditor(a).saveTimestamp(0);
        photograph(a, good(), good());
        assertEquals("OK", sendForResult(a, a.sendButton).getString("status"));
        assertEquals(1, server.count("/sdk/v1/token/refresh"));
        assertFalse(oldToken.equals(a.getAccessToken()));
    }

    @Test
    public void pinchSkinViewDeletesAPhotoAndTheCheckAsksForItAgain() {
        SkinCameraActivity a = openWithEarAndBelly();
        photograph(a, good(), good());
        // Tapping the ear thumbnail starts PinchSkinActivity for a result. The test builds that
        // screen from the captured intent, deletes the photo, closes the viewer and feeds its
        // result back with receiveResult.
        a.skinDefault1.performClick();
        Intent viewer = shadowOf(a).getNextStartedActivityForResult().intent;
        PinchSkinActivity pinch = Robolectric.buildActivity(PinchSkinActivity.class, viewer).setup().get();
        pinch.findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        pinch.findViewById(R.id.close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pinch).getResultCode());
        Intent data = shadowOf(pinch).getResultIntent();
        shadowOf(a).receiveResult(viewer, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Only the deleted ear is reset, so the belly stays done and send is hidden until the ear
        // is taken again.
        assertFalse(a.earCheckDone);
        assertTrue(a.bellyCheckDone);
        assertEquals(View.GONE, a.sendButton.getVisibility());
    }

    @Test
    public void leavingDuringTheFirstGuideBeforeTheCameraStartsKeepsTheScreen() {
        // Pausing and resuming while the first guide is showing must still let the camera bind,
        // and must leave the guide on screen rather than skip or restart it.
        ActivityController<SkinCameraActivity> screen = Robolectric.buildActivity(SkinCameraActivity.class, checkIntent(SkinCameraActivity.class, "DOG")).setup();
        screen.pause().resume();
        SkinCameraActivity a = screen.get();
        await(() -> a.camera != null);
        assertTrue(a.skinGuide1.isShown());
    }

    @Test
    public void closingWithPhotosTakenAsksFirst() {
        SkinCameraActivity a = openWithEarAndBelly();
        capture(a.captureButton, good());
        await(() -> a.earCheckDone);
        // With the ear already taken, back asks in an AlertDialog instead of finishing. Only the
        // positive button closes the screen.
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
