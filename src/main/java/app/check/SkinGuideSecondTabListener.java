/*
 * Click handler that selects the second tab of the skin guide. It greys the first tab label,
 * darkens the second, moves the underline to the second tab and switches the pager to page index
 * 1.
 */
package app.check;

import android.graphics.Color;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.cyvizo.pet.activity.check.SkinGuideActivity;

public final class SkinGuideSecondTabListener implements View.OnClickListener {

    public final SkinGuideActivity activity;
    public final ViewPager2 pager;

    public SkinGuideSecondTabListener(SkinGuideActivity activity, ViewPager2 pager) {
        this.activity = activity;
        this.pager = pager;
    }

    @Override
    public final void onClick(View v) {
        this.activity.tab1Text.setTextColor(Color.parseColor("#b4b4b4"));
        this.activity.tab2Text.setTextColor(Color.parseColor("#191919"));
        this.activity.selectUnder1.setVisibility(View.GONE);
        this.activity.selectUnder2.setVisibility(View.VISIBLE);
        this.pager.setCurrentItem(1);
    }
}
