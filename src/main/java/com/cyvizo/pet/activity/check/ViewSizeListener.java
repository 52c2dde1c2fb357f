/*
 * First step of a one-shot layout chain. After searchParentView is laid out, it stores that view's
 * width and height on EyeCameraActivity and uses the width as circleSize. It then registers a
 * CenterLayoutListener on circleOuter, which computes the scale from that width.
 */
package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

// 뷰 길이, 넓이 측정 클래스
public final class ViewSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EyeCameraActivity eyeActivity;
    public ViewSizeListener(EyeCameraActivity activity) {
        eyeActivity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // runOnUiThread runs the action at once on the UI thread, so circleSize is set before the
        // next listener is added.
        eyeActivity.runOnUiThread(() -> {
            eyeActivity.searchParentWidth = eyeActivity.searchParentView.getWidth();
            eyeActivity.searchParentHeight = eyeActivity.searchParentView.getHeight();
            eyeActivity.circleSize = eyeActivity.searchParentWidth;
        });

        // 더 이상 필요하지 않으므로 리스너 해제
        eyeActivity.searchParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        eyeActivity.circleOuter.getViewTreeObserver().addOnGlobalLayoutListener(new CenterLayoutListener(this));
    }
}
