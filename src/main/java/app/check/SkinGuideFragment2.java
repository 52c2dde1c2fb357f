/*
 * Shows the second page of the skin photo guide: it inflates fragment_skin2 and fills three text
 * views from HTML string resources. It takes no arguments, so every pet type sees the same text.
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

public final class SkinGuideFragment2 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_skin2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // These ids must exist in fragment_skin2; a missing one makes the matching setText below
        // fail.
        TextView t1_tv = view.findViewById(R.id.t2_1);
        TextView t2_tv = view.findViewById(R.id.t2_2);
        TextView t3_tv = view.findViewById(R.id.t2_3);

        // API 24 and up uses the flag form of fromHtml with a spannable buffer; older versions use
        // the one-argument form. Both branches must set the same three strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t1_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_12), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            t2_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_14), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            t3_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_16), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            t1_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_12)));
            t2_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_14)));
            t3_tv.setText(Html.fromHtml(this.getResources().getString(R.string.guide_skin_16)));
        }

    }

}
