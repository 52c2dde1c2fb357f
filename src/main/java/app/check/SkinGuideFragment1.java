/*
 * Shows the first page of the skin photo guide: it inflates fragment_skin1 and fills its two text
 * views from HTML string resources. Unlike the eye guide pages, it takes no arguments and shows
 * the same content for every pet type.
 */
package app.check;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvizo.pet.R;

public final class SkinGuideFragment1 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_skin1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        TextView t1_tv = view.findViewById(R.id.t1_1);
        TextView t2_tv = view.findViewById(R.id.t1_2);

        // API 24 and up passes FROM_HTML_MODE_LEGACY with a spannable buffer; earlier versions use
        // the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t1_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_4), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            t2_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_6), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            t1_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_4)));
            t2_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_6)));
        }

    }

}
