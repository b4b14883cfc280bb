/*
 * Supplies the quick-tour pages: the page count, titles and texts come from resources, and the
 * images come from a fixed three-entry array. In right-to-left locales the pages are mirrored, so
 * the last page shows first.
 */
package app.zenbedex;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrivio.safeconnectui.R;

import app.network.DeviceUtils2;

public class ZenbeDexPagerAdapter extends FragmentPagerAdapter {

    public final String tag = ZenbeDexPagerAdapter.class.getName();

    /**
     * Indexed by page position, so pageCount and the resource arrays must stay within these three
     * entries.
     */
    public static final int[] pageImages = {
            R.drawable.quick_tour_illustration_1,
            R.drawable.quick_tour_illustration_2,
            R.drawable.quick_tour_illustration_3,
    };

    public final int pageCount;
    public String[] titles;
    public String[] texts;
    public Context context;

    /**
     * Resources are read once here, so the titles and texts follow the locale in effect when the
     * adapter is built.
     */
    public ZenbeDexPagerAdapter(Context context, FragmentManager fm){
        super(fm);
        this.context = context;
        pageCount =  this.context.getResources().getInteger(R.integer.quick_tour_page_count);
        titles = this.context.getResources().getStringArray(R.array.quick_tour_view_pager_titles);
        texts = this.context.getResources().getStringArray(R.array.quick_tour_view_pager_texts);
    }

    @Override
    public int getCount(){
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null ;
        // Positions other than 0, 1 and 2 leave fragment null.
        switch (position) {
            case 0:
            case 1:
                // right-to-left locales show the pages in reverse order
                if (DeviceUtils2.isRtlLocale()) {
                    // Mirrored index pageCount - (position + 1): with pageCount 3, position 0
                    // reads entry 2, position 1 reads entry 1, and position 2 reads entry 0.
                    fragment = ZenbeDexPageFragment.newInstance(titles[pageCount - (position +1)], texts[pageCount - (position +1)],
                            pageImages[pageCount - (position +1)]);
                } else {
                    fragment = ZenbeDexPageFragment.newInstance(titles[position], texts[position], pageImages[position]);
                }
                break;
            case 2:
                if (DeviceUtils2.isRtlLocale()) {
                    // Only the ar-sa locale code, compared case-insensitively, replaces the
                    // mirrored pageImages entry with quick_tour_illustration_0; other
                    // right-to-left locales keep the mirrored entry.
                    if (DeviceUtils2.getLocaleCode(context).equalsIgnoreCase("ar-sa")) {
                        fragment = ZenbeDexPageFragment.newInstance(titles[pageCount - (position + 1)], texts[pageCount - (position + 1)],
                                R.drawable.quick_tour_illustration_0);

                    } else {
                        fragment = ZenbeDexPageFragment.newInstance(titles[pageCount - (position + 1)], texts[pageCount - (position + 1)],
                                pageImages[pageCount - (position + 1)]);
                    }
                } else {
                    fragment = ZenbeDexPageFragment.newInstance(titles[position], texts[position], pageImages[position]);
                }
                break;
        }
        return fragment;
    }
}
