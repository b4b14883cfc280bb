/*
 * One page of the quick-tour pager: newInstance stores a title, body text and drawable id in the
 * fragment arguments, onCreate copies them into fields, and onCreateView inflates the page layout
 * and fills its two text views and its image from those fields. The arguments survive fragment
 * re-creation, so the fields are refilled each time onCreate runs.
 */
package app.zenbedex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrivio.safeconnectui.R;

import fonts.FontUtils;

public class ZenbeDexPageFragment extends Fragment {

    public final String tag = ZenbeDexPageFragment.class.getName();

    /**
     * Filled from the arguments in onCreate, and null until then.
     */
    public String title;
    public String content;
    /**
     * Stays 0 when there are no arguments, and getInt also yields 0 for a missing key.
     */
    public int imageRes;

    /**
     * The Bundle keys written here must match the ones read back in onCreate.
     */
    public static ZenbeDexPageFragment newInstance(String title, String content, int imageRes) {
        ZenbeDexPageFragment zenbeDexPageFragment = new ZenbeDexPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("page_title", title);
        bundle.putString("page_content", content);
        bundle.putInt("page_image", imageRes);
        zenbeDexPageFragment.setArguments(bundle);
        return zenbeDexPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults, null text and image 0, and
        // onCreateView uses those.
        if (getArguments() != null) {
            title = getArguments().getString("page_title");
            content = getArguments().getString("page_content");
            imageRes = getArguments().getInt("page_image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_quick_tour_pager, container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.tvTitleViewPager);
        titleTextView.setText(title);
        titleTextView.setTypeface(FontUtils.getBoldFont(view.getContext()));

        TextView contentTextView = (TextView) view.findViewById(R.id.tvViewPager);
        contentTextView.setText(content);
        contentTextView.setTypeface(FontUtils.getTypeface(view.getContext()));

        ImageView pageImageView = (ImageView) view.findViewById(R.id.ivViewPager);
        pageImageView.setImageResource(imageRes);

        return view;
    }
}
