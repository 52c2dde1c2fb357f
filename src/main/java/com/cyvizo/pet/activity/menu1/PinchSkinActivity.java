/*
 * Shows up to four skin images from the app's external "skin" directory in a swipeable pager, lets
 * the user delete the page in view, and returns which images remain. The caller's "isfile" flags
 * pick which of four fixed names go into files. Deletes shrink files, pageCount and position, and
 * setupPager then builds a new adapter from them. On close or back the flags are rebuilt from the
 * names left, and the result is RESULT_OK only when that count differs from initialCount.
 */
package com.cyvizo.pet.activity.menu1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvizo.pet.R;
import com.squareup.picasso.Picasso;

import com.cyvizo.pet.activity.check.GuideBaseActivity;

import app.widget.PinchImageView;

import java.io.File;
import java.util.ArrayList;

public class PinchSkinActivity extends GuideBaseActivity {
    /**
     * Names of the images still shown, always in the order ear, belly, foot, etc. Each pager page
     * is the entry at its own index.
     */
    public ArrayList<String> files = new ArrayList<String>();
    public ViewPager pager;
    public Handler handler = new Handler();
    /**
     * Index of the page in view. It is kept by onPageSelected and by delete, and the delete
     * handler reads it to choose which name to remove.
     */
    public int position = 0;
    public RelativeLayout close;
    public TextView delete, count_text;
    /**
     * Flags at indexes 0 to 3 stand for ear, belly, foot and etc. The same array is rewritten and
     * sent back, so the intent extra must hold at least four entries.
     */
    public boolean[] isfile;
    /**
     * initialCount stays fixed for the comparison on exit. pageCount is what the adapter reports
     * and must equal files.size() before setupPager runs.
     */
    public int initialCount = 0, pageCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isDeviceWidthSet()) setContentView(R.layout.activity_skinpinch);
        else setContentView(R.layout.activity_skinpinch_s);

        close = findViewById(R.id.close);
        delete = findViewById(R.id.delete);
        count_text = findViewById(R.id.count_text);

        // If the extra is absent, getBooleanArrayExtra returns null and the isfile checks below
        // throw NullPointerException.
        isfile = getIntent().getBooleanArrayExtra("isfile");
        position = getIntent().getIntExtra("position", 0);

        // For example, isfile {true, false, true, false} gives files [ear.png, foot.png] and
        // pageCount 2.
        files = new ArrayList<String>();
        if(isfile[0])
            files.add("ear.png");
        if(isfile[1])
            files.add("belly.png");
        if(isfile[2])
            files.add("foot.png");
        if(isfile[3])
            files.add("etc.png");
        pageCount = files.size();
        initialCount = pageCount;

        setupPager();

        //뒤로가기
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared first, so an image deleted earlier ends as false. Only
                // names still in files set their flag back.
                isfile[0] = false;
                isfile[1] = false;
                isfile[2] = false;
                isfile[3] = false;
                int filecount = 0;
                for(int i=0; i < files.size(); i++){
                    switch (files.get(i)){
                        case "ear.png":
                            isfile[0] = true;
                            filecount++;
                            break;
                        case "belly.png":
                            isfile[1] = true;
                            filecount++;
                            break;
                        case "foot.png":
                            isfile[2] = true;
                            filecount++;
                            break;
                        case "etc.png":
                            isfile[3] = true;
                            filecount++;
                            break;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("isfile", isfile);
                // For example, starting with 3 images and deleting one gives filecount 2 and
                // RESULT_OK. Deleting none gives RESULT_CANCELED, and the flags are sent either
                // way.
                if(initialCount == filecount)
                    setResult(RESULT_CANCELED, intent);
                else
                    setResult(RESULT_OK, intent);
                finish();
            }
        });

        //삭제
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal runs on the handler about 10 ms later and reads position at that
                // time, not at the tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(position < 0)
                            position = 0;
                        // Only the name leaves the list here. No file on disk is touched.
                        files.remove(position);

                        // When the last page is removed, every flag is false and the result is
                        // RESULT_OK with no count check.
                        if(files.size() == 0) {
                            isfile[0] = false;
                            isfile[1] = false;
                            isfile[2] = false;
                            isfile[3] = false;

                            Intent intent = new Intent();
                            intent.putExtra("isfile", isfile);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            pageCount = files.size();

                            // Steps back to the previous image. Deleting index 1 of 3 lands on
                            // index 0, and deleting index 0 is clamped back to 0.
                            position--;
                            if(position < 0)
                                position = 0;
                            // A new adapter is needed so the pager picks up the smaller pageCount.
                            setupPager();
                        }
                    }
                }, 10);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    public final void setupPager() {
        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps position matched to the visible page so that delete removes the right
                // name.
                position = i;
                if (files.size() == 1)
                    count_text.setVisibility(View.GONE);
                else {
                    count_text.setVisibility(View.VISIBLE);
                    // For example, position 1 with three files shows "2/3".
                    String text = (position + 1) + "/" + files.size();
                    count_text.setText(text);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // This reads pageCount rather than files.size(), so the two must be kept equal.
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                PinchImageView imageView = new PinchImageView(PinchSkinActivity.this);

                // Images are looked up by name in the "skin" folder. invalidate drops Picasso's
                // cached copy so that a file rewritten under the same name is loaded again.
                File file = new File(getExternalFilesDir("skin"), files.get(position));
                Picasso.get().invalidate(file);
                Picasso.get().load(file).fit().centerCrop().into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                PinchImageView imageView = (PinchImageView) object;
                imageView.release();
                container.removeView(imageView);
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            }
        });
        if(position < 0)
            position = 0;
        // The counter is set directly below because selecting the page that is already current may
        // not call onPageSelected.
        pager.setCurrentItem(position);

        if (files.size() == 1)
            count_text.setVisibility(View.GONE);
        else {
            count_text.setVisibility(View.VISIBLE);
            String text = (position + 1) + "/" + files.size();
            count_text.setText(text);
        }
    }

    //뒤로가기 버튼을 눌렀을 때
    @Override
    public final void onBackPressed() {
        // Same exit logic as the close button: flags are rebuilt from the remaining names, and
        // RESULT_CANCELED is used when the count is unchanged.
        isfile[0] = false;
        isfile[1] = false;
        isfile[2] = false;
        isfile[3] = false;
        int count = 0;
        for(int i=0; i < files.size(); i++){
            switch (files.get(i)){
                case "ear.png":
                    isfile[0] = true;
                    count++;
                    break;
                case "belly.png":
                    isfile[1] = true;
                    count++;
                    break;
                case "foot.png":
                    isfile[2] = true;
                    count++;
                    break;
                case "etc.png":
                    isfile[3] = true;
                    count++;
                    break;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("isfile", isfile);
        if(initialCount == count)
            setResult(RESULT_CANCELED, intent);
        else
            setResult(RESULT_OK, intent);
        finish();
    }
}
