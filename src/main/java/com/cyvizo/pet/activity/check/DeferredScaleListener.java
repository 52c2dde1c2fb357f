/*
 * Computes a scale factor once circleOuter is laid out, reaching the activity through
 * DeferredSizeListener's layoutRunnable. It relies on the circleSize that DeferredSizeListener
 * stored before registering it.
 */
package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

public final class DeferredScaleListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DeferredSizeListener sizeListener;
    public DeferredScaleListener(DeferredSizeListener listener) {
        sizeListener = listener;
    }
    @Override
    public void onGlobalLayout() {
        // Activity.runOnUiThread runs the action at once here, because layout callbacks arrive on
        // the UI thread, so the scale is applied before the listener is removed.
        sizeListener.layoutRunnable.eyeActivity.runOnUiThread(() -> {
            sizeListener.layoutRunnable.eyeActivity.circleOuterWidth = sizeListener.layoutRunnable.eyeActivity.circleOuter.getWidth();
            float widthScale = 0.7f * sizeListener.layoutRunnable.eyeActivity.circleSize / sizeListener.layoutRunnable.eyeActivity.circleOuterWidth;
            sizeListener.layoutRunnable.eyeActivity.scaleView(sizeListener.layoutRunnable.eyeActivity.pppChildLayout, widthScale);
        });
        // 더 이상 필요하지 않으므로 리스너 해제
        sizeListener.layoutRunnable.eyeActivity.circleOuter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
