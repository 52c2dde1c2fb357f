/*
 * Second step of a one-shot layout chain started by ViewSizeListener. Once circleOuter is laid
 * out, it records circleOuter's width and passes pppChildLayout to scaleView with a factor of 0.7
 * times circleSize over that width, then unregisters itself.
 */
package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

public final class CenterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ViewSizeListener sizeListener;
    public CenterLayoutListener(ViewSizeListener listener) {
        sizeListener = listener;
    }
    @Override
    public void onGlobalLayout() {
        sizeListener.eyeActivity.runOnUiThread(() -> {
            sizeListener.eyeActivity.circleOuterWidth = sizeListener.eyeActivity.circleOuter.getWidth();
            // For example, circleSize 1000 and circleOuter width 500 give 0.7f * 1000 / 500 = 1.4.
            float widthScale = 0.7f * sizeListener.eyeActivity.circleSize / sizeListener.eyeActivity.circleOuterWidth;
            sizeListener.eyeActivity.scaleView(sizeListener.eyeActivity.pppChildLayout, widthScale);
        });
        sizeListener.eyeActivity.circleOuter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
