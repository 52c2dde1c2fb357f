/*
 * Shows the first page of the eye photo guide: it inflates fragment_eye1, fills two text views
 * from HTML string resources, and swaps both guide images to a cat set when the pet type is CAT or
 * unknown. The pet type is stored in the arguments bundle under "petType" by the one-argument
 * constructor and read back in onViewCreated, so it survives the framework recreating the fragment
 * through the no-argument constructor.
 */
package app.check;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvizo.pet.R;

public final class EyeGuideFragment1 extends Fragment {

    /**
     * Replaced from the arguments in onViewCreated; a null value selects the cat images.
     */
    public String petType;

    /**
     * Used when the framework recreates the fragment; the restored arguments still supply petType
     * if it was set.
     */
    public EyeGuideFragment1() { }

    public EyeGuideFragment1(String petType) {
        this.petType = petType;
        Bundle args = new Bundle();
        args.putString("petType", petType);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eye1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no arguments the field keeps its current value; a bundle without the key yields
        // null.
        if (getArguments() != null) this.petType = getArguments().getString("petType");

        TextView t1_tv = view.findViewById(R.id.t1_1);
        TextView t2_tv = view.findViewById(R.id.t1_2);

        // API 24 and up uses the flag form of fromHtml with a spannable buffer; older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t1_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_eye_4), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            t2_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_eye_6), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            t1_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_eye_4)));
            t2_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_eye_6)));
        }

        ImageView guideImage1 = view.findViewById(R.id.eye1_img1);
        ImageView guideImage2 = view.findViewById(R.id.eye1_img2);
        // Null counts as a cat, for example a fragment built with no arguments; any other value,
        // such as "DOG", keeps the images the layout sets.
        if (this.petType == null || this.petType.equals("CAT")) {
            guideImage1.setImageResource(R.drawable.eye_guide5);
            guideImage2.setImageResource(R.drawable.eye_guide6);
        }

    }

}
