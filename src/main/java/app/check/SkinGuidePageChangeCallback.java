/*
 * Keeps SkinGuideActivity's two tab headers in step with the selected ViewPager2 page. Swiping
 * therefore gives the same styling a click on the first tab gives for page 0.
 */
package app.check;

import android.graphics.Color;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.cyvizo.pet.activity.check.SkinGuideActivity;

public final class SkinGuidePageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final SkinGuideActivity activity;

    public SkinGuidePageChangeCallback(SkinGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Only position 0 selects the first tab; every other position, not just 1, styles the
        // second tab as selected.
        if (position == 0) {
            this.activity.tab1Text.setTextColor(Color.parseColor("#191919"));
            this.activity.tab2Text.setTextColor(Color.parseColor("#b4b4b4"));

            this.activity.selectUnder1.setVisibility(View.VISIBLE);
            this.activity.selectUnder2.setVisibility(View.GONE);
        }
        else {
            this.activity.tab1Text.setTextColor(Color.parseColor("#b4b4b4"));
            this.activity.tab2Text.setTextColor(Color.parseColor("#191919"));

            this.activity.selectUnder1.setVisibility(View.GONE);
            this.activity.selectUnder2.setVisibility(View.VISIBLE);
        }
    }

}
