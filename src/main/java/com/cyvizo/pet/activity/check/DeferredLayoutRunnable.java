/*
 * When run, attaches a DeferredSizeListener built with this runnable as a global-layout listener
 * to the activity's searchParentView.
 */
package com.cyvizo.pet.activity.check;

public final class DeferredLayoutRunnable implements Runnable {
    public final EyeCameraActivity eyeActivity;
    public DeferredLayoutRunnable(EyeCameraActivity activity) {
        eyeActivity = activity;
    }
    @Override
    public void run() {
        eyeActivity.searchParentView.getViewTreeObserver().addOnGlobalLayoutListener(new DeferredSizeListener(this));
    }
}
