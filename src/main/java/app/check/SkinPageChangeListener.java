/*
 * Drives the skin camera screen's page-change effects. When a page is selected, the two loading
 * markers of that page fade in after 500 ms. The same markers are hidden again 3200 ms after the
 * selection. The dot indicator is then switched so that only the selected page shows its active
 * dot.
 */
package app.check;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.check.SkinCameraActivity;

public final class SkinPageChangeListener implements ViewPager.OnPageChangeListener {

    public final SkinCameraActivity activity;

    public SkinPageChangeListener(SkinCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Both delayed tasks go through the activity's handler and return early if the activity is
        // finishing, so they do not touch views of a closing screen.
        activity.handler.postDelayed(() -> {
            if (activity.isFinishing()) return;

            Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha2);
            // One Animation instance drives both markers, so they fade together.
            activity.dotPrimaryViews[pos].startAnimation(animation);
            activity.dotPrimaryViews[pos].setVisibility(View.VISIBLE);
            activity.dotSecondaryViews[pos].startAnimation(animation);
            activity.dotSecondaryViews[pos].setVisibility(View.VISIBLE);
        }, 500);

        activity.handler.postDelayed(() -> {
            if (activity.isFinishing()) return;

            activity.dotPrimaryViews[pos].setVisibility(View.GONE);
            activity.dotPrimaryViews[pos].clearAnimation();
            activity.dotSecondaryViews[pos].setVisibility(View.GONE);
            activity.dotSecondaryViews[pos].clearAnimation();
        }, 3200);

        // With an empty indicator array there are no dots to switch.
        if (activity.ivArrayDotsPager2.length <= 0) return;
        for (int i = 0; i < activity.ivArrayDotsPager2.length; i++) {
            // Selecting page 1 of three shows the active dot of index 1 and the inactive dots of
            // indices 0 and 2; ivArrayDotsPager1 must be at least as long as ivArrayDotsPager2.
            if (i == pos) {
                activity.ivArrayDotsPager1[i].setVisibility(View.VISIBLE);
                activity.ivArrayDotsPager2[i].setVisibility(View.GONE);
            }
            else {
                activity.ivArrayDotsPager1[i].setVisibility(View.GONE);
                activity.ivArrayDotsPager2[i].setVisibility(View.VISIBLE);
            }
        }
    }

}
