/*
 * Shows the two-page skin guide in a ViewPager2, with two tab labels and a close button that
 * finishes the activity. Unlike the eye guide, it reads only petType from the intent, opens on the
 * first page, and builds its fragments without arguments. Tab clicks and page changes go to helper
 * objects given this activity, so the views sit in public fields they can reach.
 */
package com.cyvizo.pet.activity.check;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.check.SkinGuideSecondTabListener;
import app.check.SkinGuideFirstTabListener;
import app.check.SkinGuideFragment1;
import app.check.SkinGuideFragment2;
import app.check.SkinGuidePageChangeCallback;

import com.cyvizo.pet.R;

public class SkinGuideActivity extends GuideBaseActivity {

    public ViewPager2 viewPager;
    public TextView tab1Text;
    public TextView tab2Text;
    public View selectUnder1;
    public View selectUnder2;

    public String petType;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_guide);

        // On versions below M, the window draws its own system bar background, with a black status
        // bar and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }

        Intent intent = getIntent();
        // petType is null when the extra is missing.
        petType = intent.getStringExtra("petType");

        viewPager = findViewById(R.id.view_pager);
        tab1Text = findViewById(R.id.tab1_txt);
        tab2Text = findViewById(R.id.tab2_txt);
        selectUnder1 = findViewById(R.id.select_under1);
        selectUnder2 = findViewById(R.id.select_under2);

        SkinGuidePagerAdapter adapter = new SkinGuidePagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new SkinGuidePageChangeCallback(this));

        tab1Text.setOnClickListener(new SkinGuideFirstTabListener(this, viewPager));
        tab2Text.setOnClickListener(new SkinGuideSecondTabListener(this, viewPager));

        RelativeLayout closeButton = findViewById(R.id.top_close);
        closeButton.setOnClickListener(v -> finish());
    }

    public final class SkinGuidePagerAdapter extends FragmentStateAdapter {
        public final SkinGuideActivity activity = SkinGuideActivity.this;

        public SkinGuidePagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public final int getItemCount() {
            // Fixed at two pages, matching the two tab labels.
            return 2;
        }

        @NonNull
        @Override
        public final Fragment createFragment(int position) {
            // Position 1 gives the second guide page. Position 0, the only other index when
            // getItemCount is 2, gives the first.
            if (position == 1) {
                return new SkinGuideFragment2();
            }
            return new SkinGuideFragment1();
        }
    }
}
