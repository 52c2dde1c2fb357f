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
            layoutRunnable.eyeActivity.tapCount = layoutRunnable.eyeActivity.searchParentView.getWidth();
            layoutRunnable.eyeActivity.retryCount = layoutRunnable.eyeActivity.searchParentView.getHeight();
            int w = layoutRunnable.eyeActivity.tapCount / 2;
            int h = layoutRunnable.eyeActivity.retryCount / 2;
            int cSize = layoutRunnable.eyeActivity.tapCount;
            layoutRunnable.eyeActivity.selectedIndex = cSize;
            int cSizeH = layoutRunnable.eyeActivity.retryCount;
        });

        // 더 이상 필요하지 않으므로 리스너 해제
        layoutRunnable.eyeActivity.searchParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        layoutRunnable.eyeActivity.circleOuter.getViewTreeObserver().addOnGlobalLayoutListener(new DeferredScaleListener(this));
    }
}
