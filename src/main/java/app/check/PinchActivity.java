/*
 * Full-screen pager for viewing and deleting up to two images, eyer.png and eyel.png, kept in the
 * app files directory. onCreate turns the incoming ImageCheck flags into the selectImage list of
 * file names plus a starting position, and setupPager binds a Picasso-backed adapter to that list.
 * Delete removes the current entry and rebuilds the pager, or finishes once none are left. Close
 * and back both rebuild the flags from the remaining names and return them as RESULT_OK data after
 * a one-second delay.
 */
package app.check;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.PermissionActivity;

import com.cyvizo.pet.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import app.widget.PinchImageView;

public final class PinchActivity extends PermissionActivity {
    public int selectCount = 0;
    public boolean[] imageCheck;
    public ViewPager pager;
    public RelativeLayout close;
    public TextView count;
    public ArrayList<String> selectImage;
    public TextView delete;
    public int position = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DeviceWidth preference selects the layout; when it is absent, the activity_pinch_s
        // layout is used.
        if (activity.getSharedPreferences("CyvizoHos", MODE_PRIVATE).getBoolean("DeviceWidth", false)) {
            setContentView(R.layout.activity_pinch);
        } else {
            setContentView(R.layout.activity_pinch_s);
        }

        // Android 6.0 미만은 상태 표시줄을 검은색으로
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }

        this.close = findViewById(R.id.close);
        this.delete = findViewById(R.id.delete);
        this.count = findViewById(R.id.count_text);

        Intent intent = getIntent();
        // Only flags 0 and 1 add file names, with index 0 adding eyer.png and index 1 adding
        // eyel.png, so the list order follows the flag order.
        this.imageCheck = intent.getBooleanArrayExtra("ImageCheck");
        this.selectImage = new ArrayList<>();
        this.selectCount = 0;

        for (int i = 0; i < imageCheck.length; i++) {
            if (imageCheck[i]) selectCount++;

            if (i == 0) {
                if(imageCheck[i]) {
                    selectImage.add("eyer.png");
                }
            } else if (i == 1) {
                if(imageCheck[i]) {
                    selectImage.add("eyel.png");
                }
            }
        }

        int intentPosition = intent.getIntExtra("position", 0);
        // The incoming position is used only when both images are selected; with a single image,
        // page 0 is the only page.
        if(selectCount == 2) {
            this.position = intentPosition;
        } else {
            this.position = 0;
        }

        pager = findViewById(R.id.pager);

        setupPager();

        close.setOnClickListener((view) -> {
            // The button is disabled at once, so repeated taps during the one-second delay cannot
            // schedule more than one finish.
            close.setEnabled(false);
            handler.postDelayed(() -> {
                // The flags are rebuilt from the names still in the list rather than from the
                // incoming flags, so deletions are reported back to the caller.
                imageCheck[0] = false;
                imageCheck[1] = false;

                for (int i = 0; i < selectImage.size(); i++) {
                    if (selectImage.get(i).equals("eyer.png")) {
                        imageCheck[0] = true;
                    } else if (selectImage.get(i).equals("eyel.png")) {
                        imageCheck[1] = true;
                    }
                }

                Intent i = new Intent();
                i.putExtra("ImageCheck", imageCheck);
                setResult(RESULT_OK, i);
                finish();
            }, 1000);
        });

        delete.setOnClickListener((v)->{
            handler.postDelayed(()->{
                // Nothing is removed from an empty list, and a negative position is clamped to 0
                // before it is used as an index.
                if (selectImage.isEmpty()) return;
                if (position < 0)
                    position = 0;
                selectImage.remove(position);

                if (selectImage.size() == 0) {
                    imageCheck[0] = false;
                    imageCheck[1] = false;

                    Intent i = new Intent();
                    i.putExtra("ImageCheck", imageCheck);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    // selectCount is kept equal to the list size because the adapter's getCount
                    // reads it. Position then moves back one page and is clamped; deleting page 1
                    // of two leaves 0, and deleting page 0 also leaves 0.
                    selectCount = selectImage.size();
                    position--;
                    if (position < 0)
                        position = 0;

                    // A new adapter is set so the pager shows the shorter list.
                    setupPager();
                }

            },100);
        });

        // The counter is hidden for a single image; otherwise it shows the 1-based page over the
        // total, for example "2/2".
        if (selectImage.size() == 1) {
            count.setVisibility(View.GONE);
        } else {
            count.setVisibility(View.VISIBLE);

            String text = (position + 1) + "/" + selectImage.size();
            count.setText(text);
        }
    }

    /**
     * Registers a listener that keeps position and the counter in step with the visible page, then
     * installs an adapter sized by selectCount and jumps to position. The adapter reads
     * selectImage by page index, so selectCount must not exceed the list size.
     */
    public final void setupPager() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int pos, float offset, int offsetPixels) {}

            @Override
            public final void onPageSelected(int pos) {
                position = pos;
                String text = (position + 1) + "/" + selectImage.size();
                count.setText(text);
            }

            @Override
            public final void onPageScrollStateChanged(int state) {}
        });

        pager.setAdapter(new PagerAdapter() {
            @Override
            public final int getCount() {
                return selectCount;
            }

            @Override
            public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public final Object instantiateItem(@NonNull ViewGroup container, final int position) {
                PinchImageView imageView = new PinchImageView(PinchActivity.this);

                File file = new File(getFilesDir(), selectImage.get(position));
                // The cached bitmap is dropped, so a file rewritten under the same name is loaded
                // again and not served from Picasso's memory cache.
                Picasso.get().invalidate(file);
                Picasso.get().load(file).fit().centerCrop().into(imageView);

                container.addView(imageView);
                return imageView;
            }

            @Override
            public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                PinchImageView imageView = (PinchImageView) object;
                imageView.release();
                container.removeView(imageView);
            }

            @Override
            public final void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            }
        });

        pager.setCurrentItem(position);
        if (selectImage.size() == 1) {
            count.setVisibility(View.GONE);
        } else {
            count.setVisibility(View.VISIBLE);

            String text = (position + 1) + "/" + selectImage.size();
            count.setText(text);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * The default back behaviour is replaced; after the same delay as close, the flags are rebuilt
     * from the remaining names and the activity finishes with RESULT_OK.
     */
    public final void onBackPressed() {
        handler.postDelayed(() -> {
            imageCheck[0] = false;
            imageCheck[1] = false;

            for (int i = 0; i < selectImage.size(); i++) {
                if (selectImage.get(i).equals("eyer.png")) {
                    imageCheck[0] = true;
                } else if (selectImage.get(i).equals("eyel.png")) {
                    imageCheck[1] = true;
                }
            }

            Intent i = new Intent();
            i.putExtra("ImageCheck", imageCheck);
            setResult(RESULT_OK, i);
            finish();
        }, 1000);
    }
}
