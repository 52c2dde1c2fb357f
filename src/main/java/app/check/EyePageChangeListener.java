/*
 * Reacts to page changes in EyeCameraActivity's result pager. For the selected page it fades in
 * that page's two loading-dot views after 500 ms and hides them again at 3200 ms, then sets the
 * indicator so that only the selected dot shows as on. It reads the activity's dotPrimaryViews and
 * dotSecondaryViews arrays, which EyeResultPagerAdapter fills per position as it builds each page.
 */
package app.check;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.check.EyeCameraActivity;

public final class EyePageChangeListener implements ViewPager.OnPageChangeListener {

    public final EyeCameraActivity activity;

    public EyePageChangeListener(EyeCameraActivity activity) {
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
        // Both delayed tasks check isFinishing, so they leave the views alone once the activity is
        // closing.
        activity.handler.postDelayed(() -> {
            if (activity.isFinishing()) return;

            Animation animation = AnimationUtils.loadAnimation(
                    activity.getApplicationContext(), R.anim.alpha2);
            // One Animation instance drives both dot views, so they fade together.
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

        // The loop indexes dotOnViews with dotOffViews' length, so dotOnViews must be at least as
        // long. For example, with 3 dots and pos 1, dot 1 shows on and dots 0 and 2 show off.
        if (activity.dotOffViews.length <= 0) return;
        for (int i = 0; i < activity.dotOffViews.length; i++) {
            if (i == pos) {
                activity.dotOnViews[i].setVisibility(View.VISIBLE);
                activity.dotOffViews[i].setVisibility(View.GONE);
            }
            else {
                activity.dotOnViews[i].setVisibility(View.GONE);
                activity.dotOffViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

}
