/*
 * Builds each page of the skin result pager from one row of the activity's skinImgArray, with pos
 * as the row index, and picks a larger or smaller layout from activity.isDeviceWidthSet(). Columns
 * 2, 3 and 5 fill the title and captions, column 4 is an image URL loaded with Picasso, and column
 * 0 chooses the example image or, for FOOT, the foot cards. Each page stores its two loading
 * markers into the activity's dotPrimaryViews and dotSecondaryViews at index pos, where
 * SkinPageChangeListener later animates them. Page 0 schedules the same fade itself, since it
 * appears without a selection change.
 */
package app.check;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.check.SkinCameraActivity;
import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public final class SkinPagerAdapter extends PagerAdapter {

    public final SkinCameraActivity activity;

    /**
     * Page count; the activity's marker arrays need at least this many slots because
     * instantiateItem writes index pos.
     */
    public final int count;

    public final LayoutInflater inflater;

    public SkinPagerAdapter(SkinCameraActivity activity, int count, LayoutInflater inflater) {
        this.activity = activity;
        this.count = count;
        this.inflater = inflater;
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return (view == object);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @SuppressLint({"InflateParams"})
    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int pos) {
        final View view;
        // The wide-screen flag selects between the two layouts, which must share the view ids
        // looked up below.
        if (activity.isDeviceWidthSet())
            view = this.inflater.inflate(R.layout.row_error_diagpopup, null);
        else
            view = this.inflater.inflate(R.layout.row_error_diagpopup_s, null);

        TextView noDiagnosisTitleView       = view.findViewById(R.id.no_diagnosis_title);
        ImageView noDiagnosisImageView1     = view.findViewById(R.id.row_error_imageview1);
        TextView noDiagnosisTextView1       = view.findViewById(R.id.row_error_text1);
        ImageView noDiagnosisImageView2     = view.findViewById(R.id.row_error_imageview2);
        TextView noDiagnosisTextView2       = view.findViewById(R.id.row_error_text2);
        MaterialCardView noDiagnosisCardView1 = view.findViewById(R.id.card_foot1);
        MaterialCardView noDiagnosisCardView2 = view.findViewById(R.id.card_foot2);
        ImageView sampleYesFootImageView = view.findViewById(R.id.sample_yes_foot);
        ImageView sampleYesImageView     = view.findViewById(R.id.sample_yes);
        ImageView frameOkMiniImageView   = view.findViewById(R.id.frame_ok_mini);

        // Stored by page index so the page-change listener can reach this page's markers; a
        // recreated page overwrites its slot.
        activity.dotPrimaryViews[pos] = view.findViewById(R.id.image_f_row_loading);
        activity.dotSecondaryViews[pos] = view.findViewById(R.id.image_s_row_loading);

        try {
            // API 24 and later use the flag-taking fromHtml; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                noDiagnosisTitleView.setText(Html.fromHtml(activity.skinImgArray.get(pos).getString(2),
                        Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            else
                noDiagnosisTitleView.setText(Html.fromHtml(activity.skinImgArray.get(pos).getString(2)));

            // A missing or non-string column throws JSONException, which skips the remaining
            // fields of this page.
            noDiagnosisTextView1.setText(activity.skinImgArray.get(pos).getString(3));
            Picasso.get()
                    .load(activity.skinImgArray.get(pos).getString(4))
                    .fit().centerCrop().into(noDiagnosisImageView1);

            noDiagnosisTextView2.setText(activity.skinImgArray.get(pos).getString(5));

            // Column 0 holds the body part code of the result
            switch (activity.skinImgArray.get(pos).getString(0)) {
                // Codes not matched by any case leave the second image empty and the foot views in
                // their layout defaults.
                case "ETC":
                    Picasso.get().load(R.drawable.correctpic_skin_armpit).fit().centerCrop()
                            .into(noDiagnosisImageView2);
                    break;
                case "BELLY":
                    Picasso.get().load(R.drawable.correctpic_skin_belly).fit().centerCrop()
                            .into(noDiagnosisImageView2);
                    break;
                // FOOT loads no image; it shows both foot cards and the foot sample marker and
                // hides the generic sample and frame markers.
                case "FOOT":
                    noDiagnosisCardView1.setVisibility(View.VISIBLE);
                    noDiagnosisCardView2.setVisibility(View.VISIBLE);
                    sampleYesFootImageView.setVisibility(View.VISIBLE);
                    sampleYesImageView.setVisibility(View.GONE);
                    frameOkMiniImageView.setVisibility(View.GONE);
                    break;
                case "EAR":
                    Picasso.get().load(R.drawable.correctpic_skin_ear).fit().centerCrop()
                            .into(noDiagnosisImageView2);
                    break;
            }
        } catch (JSONException e) {
            // A malformed row is only logged; the page is still added with the fields set before
            // the failure.
            e.printStackTrace();
        }

        // Only the first page runs the fade here; other pages get it from the page-change listener
        // when selected.
        if (pos == 0)
            activity.handler.postDelayed(() -> {
                if (activity.isFinishing()) return;

                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha2);
                activity.dotPrimaryViews[pos].startAnimation(animation);
                activity.dotPrimaryViews[pos].setVisibility(View.VISIBLE);
                activity.dotSecondaryViews[pos].startAnimation(animation);
                activity.dotSecondaryViews[pos].setVisibility(View.VISIBLE);
            }, 500);

        if (pos == 0)
            activity.handler.postDelayed(() -> {
                if (activity.isFinishing()) return;

                activity.dotPrimaryViews[pos].setVisibility(View.GONE);
                activity.dotPrimaryViews[pos].clearAnimation();
                activity.dotSecondaryViews[pos].setVisibility(View.GONE);
                activity.dotSecondaryViews[pos].clearAnimation();
            }, 3200);

        // The page has to be attached to the container before it is returned as the key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((View) object);
    }
}
