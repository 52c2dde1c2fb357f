/*
 * Shows the given FrameLayout while an attached animation runs and hides it once the animation
 * ends, so the layout appears only during the animation.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class VisibilityAnimationListener implements Animation.AnimationListener {
    public final FrameLayout layout;

    public VisibilityAnimationListener(FrameLayout frameLayout) {
        this.layout = frameLayout;
    }

    public final void onAnimationStart(Animation animation) {
        this.layout.setVisibility(View.VISIBLE);
    }

    public final void onAnimationEnd(Animation animation) {
        // GONE, not INVISIBLE, so the hidden layout also stops taking up space.
        this.layout.setVisibility(View.GONE);
    }

    public final void onAnimationRepeat(Animation animation) {
    }
}
