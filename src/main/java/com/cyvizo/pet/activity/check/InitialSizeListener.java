/*
 * Measures searchParentView after layout, stores its width and height on EyeCameraActivity and
 * uses the width as circleSize. It then removes itself and registers a ScaleLayoutListener on
 * circleOuter. It writes the fields directly because layout callbacks already run on the UI
 * thread.
 */
package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

// 뷰 길이, 넓이 측정 클래스
public final class InitialSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EyeCameraActivity eyeActivity;
    public InitialSizeListener(EyeCameraActivity activity) {
        eyeActivity = activity;
    }
    @Override
    public void onGlobalLayout() {
        eyeActivity.searchParentWidth = eyeActivity.searchParentView.getWidth();
        eyeActivity.searchParentHeight = eyeActivity.searchParentView.getHeight();
        eyeActivity.circleSize = eyeActivity.searchParentWidth;
        eyeActivity.searchParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        eyeActivity.circleOuter.getViewTreeObserver().addOnGlobalLayoutListener(new ScaleLayoutListener(this));
    }
}
