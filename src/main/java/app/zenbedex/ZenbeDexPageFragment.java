package app.zenbedex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrivio.safeconnectui.R$id;
import com.zenrivio.safeconnectui.R$layout;

import fonts.FontUtils;

public class ZenbeDexPageFragment extends Fragment {

    public final String tag = ZenbeDexPageFragment.class.getName();

    /**
     * Filled from the arguments in F0, and null until then.
     */
    public String title;
    public String content;
    public int imageRes;

    /**
     * The Bundle keys written here must match the ones read back in F0.
     */
    public static ZenbeDexPageFragment newInstance(String title, String content, int imageRes) {
        ZenbeDexPageFragment zenbeDexPageFragment = new ZenbeDexPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("page_title", title);
        bundle.putString("page_content", content);
        bundle.putInt("page_image", imageRes);
        zenbeDexPageFragment.O1(bundle);
        return zenbeDexPageFragment;
    }

    @Override
    public void F0(Bundle savedInstanceState) {
        super.F0(savedInstanceState);

        // With no arguments, title and content stay null and imageRes stays 0.
        if (E() != null) {
            title = E().getString("page_title");
            content = E().getString("page_content");
            imageRes = E().getInt("page_image");
        }
    }

    @Override
    public View J0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the caller attaches the returned view to the container.
        View view = inflater.inflate(R$layout.fragment_quick_tour_pager, container, false);

        TextView titleTextView = (TextView) view.findViewById(R$id.tvTitleViewPager);
        titleTextView.setText(title);
        titleTextView.setTypeface(FontUtils.getBoldFont(view.getContext()));

        TextView contentTextView = (TextView) view.findViewById(R$id.tvViewPager);
        contentTextView.setText(content);
        contentTextView.setTypeface(FontUtils.getTypeface(view.getContext()));

        ImageView pageImageView = (ImageView) view.findViewById(R$id.ivViewPager);
        pageImageView.setImageResource(imageRes);

        return view;
    }
}
