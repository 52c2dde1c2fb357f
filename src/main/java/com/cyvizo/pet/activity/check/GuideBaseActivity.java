/*
 * Shared base for the guide screens: small view-animation helpers, an HTML text setter, a
 * temp-file maker for skin images, and typed getters and setters for stored flags and tokens.
 * Reads go straight to the "CyvizoHos" shared preferences file, or "CYVIZO" for the eye result,
 * while writes go through PrefsEditor. An inner OkHttp interceptor ties network replies to this
 * activity's life by finishing it on certain status codes.
 */
package com.cyvizo.pet.activity.check;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.base.PermissionActivity;
import app.util.PrefsEditor;

import java.io.File;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class GuideBaseActivity extends PermissionActivity {
    public int searchParentWidth = 0;
    public int searchParentHeight = 0;
    public int circleSize = 0;
    public boolean moving = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void scaleView(View view, float amount) {
        // Scales from full size to amount around the view's centre, so for amount 1.2 the view
        // ends 20% larger. fillAfter keeps that final scale after the 200 ms end instead of
        // snapping back. Being a view animation, it does not change layout bounds.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, amount, 1.0f, amount, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        view.startAnimation(scaleAnimation);
    }


    public final boolean isDeviceWidthSet() {
        // An absent key reads as false, so before anything is stored the width reports as not yet
        // set.
        return this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getBoolean("DeviceWidth", false);
    }

    public final boolean isPopEyeGuideShown() {
        return this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getBoolean("PopEyeGuid", false);
    }

    public final void setPopEyeGuideShown(boolean value) {
        new PrefsEditor(this.activity).put("PopEyeGuid", value);
    }

    public final void setEyeLeftSelected(boolean value) {
        new PrefsEditor(this.activity).put("EyeLeftSelect", value);
    }

    public final boolean isEyeLeftSelected() {
        return this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getBoolean("EyeLeftSelect", false);
    }

    public final void setEyeRightSelected(boolean value) {
        new PrefsEditor(this.activity).put("EyeRightSelect", value);
    }

    public final boolean isEyeRightSelected() {
        return this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getBoolean("EyeRightSelect", false);
    }

    public final void setSkinSelected(boolean value) {
        new PrefsEditor(this.activity).put("SkinSelect", value);
    }

    public final boolean isSkinSelect1() {
        return this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getBoolean("SkinSelect1", false);
    }

    public final boolean isSkinSelect2() {
        return this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getBoolean("SkinSelect2", false);
    }

    public final boolean isSkinSelect3() {
        return this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getBoolean("SkinSelect3", false);
    }

    public final boolean isSkinSelect4() {
        return this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getBoolean("SkinSelect4", false);
    }

    public final void setSkinSelect1(boolean value) {
        new PrefsEditor(this.activity).put("SkinSelect1", value);
    }

    public final void setSkinSelect2(boolean value) {
        new PrefsEditor(this.activity).put("SkinSelect2", value);
    }

    public final void setSkinSelect3(boolean value) {
        new PrefsEditor(this.activity).put("SkinSelect3", value);
    }

    public final void setSkinSelect4(boolean value) {
        new PrefsEditor(this.activity).put("SkinSelect4", value);
    }

    public final void fadeOutAndHide(FrameLayout layout) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1400);
        // Without fillAfter the alpha returns to full once the 1.4 s fade ends, so any lasting
        // change is left to the VisibilityAnimationListener given the layout.
        alphaAnimation.setAnimationListener(new VisibilityAnimationListener(layout));
        layout.startAnimation(alphaAnimation);
    }

    public final boolean isEyeResult() {
        // Unlike the other getters, this reads the "CYVIZO" preferences file, not "CyvizoHos".
        return this.activity.getSharedPreferences("CYVIZO", MODE_PRIVATE).getBoolean("EyeResult", false);
    }

    @SuppressWarnings("deprecation")
    public final void setHtmlText(TextView textView, String html) {
        // From Android N the one-argument fromHtml is deprecated. FROM_HTML_MODE_LEGACY parses the
        // same way as that older call, so the text renders alike on both paths. SPANNABLE lets
        // later code change spans on the set text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(Html.fromHtml(html));
        }
    }

    public final String getAccessToken() {
        // Returns the empty string when no token has been stored.
        return this.activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getString("access_token", "");
    }

    public final void setAccessToken(String token) {
        new PrefsEditor(this.activity).put("access_token", token);
    }

    public final void setAccessRefreshToken(String token) {
        new PrefsEditor(this.activity).put("accessRefreshToken", token);
    }

    public final void saveTimestamp(long timestamp) {
        new PrefsEditor(this.activity).saveTimestamp(timestamp);
    }

    public final void animateSlideAndFade(final View view, final View view2, final View view3, final View view4) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", 0.0f, 0.0f);
        animX.setDuration(300);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", 0.0f, 0.0f);
        animY.setDuration(300);
        animY.start();
        animX.start();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        alphaAnimation.setDuration(500);
        view2.setAnimation(alphaAnimation);
        // After one second the animations on view3 and view4 are cleared, which stops them even if
        // they are still running.
        handler.postDelayed(() -> {
            view3.clearAnimation();
            view4.clearAnimation();
        }, 1000);
    }

    public final void clearMoving(){
        new PrefsEditor(this.activity).put("MOVING", false);
    }


    public final File createSkinImageFile(String prefix) throws IOException {
        // createTempFile puts a unique number between prefix and ".png", so repeated calls with
        // one prefix make new files. The prefix needs at least three characters or
        // IllegalArgumentException is thrown. A null external directory falls back to the system
        // temp directory.
        return File.createTempFile(prefix, ".png", getExternalFilesDir("skin"));
    }

    /**
     * OkHttp interceptor that passes each request on unchanged and inspects the reply.
     */
    public final class AuthInterceptor implements Interceptor {
        public final GuideBaseActivity activity = GuideBaseActivity.this;

        @Override
        @NonNull
        public final Response intercept(@NonNull Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            // On 503 or 401 the activity is finished, yet the response is still returned, so the
            // calling code gets it as usual. Any other code passes through untouched.
            if (response.code() == 503 || response.code() == 401) {
                activity.finish();
            }
            return response;
        }
    }

}
