/*
 * Measures searchParentView after layout and stores its width and height on the activity reached
 * through DeferredLayoutRunnable, using the width as circleSize. It then hands off to
 * DeferredScaleListener on circleOuter. The scale step reads circleSize, so it is registered only
 * after the measurement is stored.
 */
package com.cyvizo.pet.activity.check;

import android.view.ViewTreeObserver;

// 뷰 길이, 넓이 측정 클래스
public final class DeferredSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DeferredLayoutRunnable layoutRunnable;
    public DeferredSizeListener(DeferredLayoutRunnable runnable) {
        layoutRunnable = runnable;
    }
    @Override
    public void onGlobalLayout() {
        layoutRunnable.eyeActivity.runOnUiThread(() -> {
            layoutRunnable.eyeActivity.searchParentWidth = layoutRunnable.eyeActivity.searchParentView.getWidth();
            layoutRunnable.eyeActivity.searchParentHeight = layoutRunnable.eyeActivity.searchParentView.getHeight();
            layoutRunnable.eyeActivity.circleSize = layoutRunnable.eyeActivity.searchParentWidth;
        });

        // 더 이상 필요하지 않으므로 리스너 해제
        layoutRunnable.eyeActivity.searchParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The new listener keeps a reference to this one so it can reach the same activity.
        layoutRunnable.eyeActivity.circleOuter.getViewTreeObserver().addOnGlobalLayoutListener(new DeferredScaleListener(this));
    }
}
