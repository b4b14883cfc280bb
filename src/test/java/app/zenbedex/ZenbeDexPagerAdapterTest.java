/*
 * Checks with Robolectric that the quick-tour pager adapter builds each page fragment from the
 * title string array and the adapter's pageImages array, matched by position.
 */
package app.zenbedex;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenbeDexPagerAdapterTest {

    @Test
    public void tourPagesComeFromTheArrays() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ZenbeDexPagerAdapter adapter = new ZenbeDexPagerAdapter(activity, activity.getSupportFragmentManager());
        String[] titles = activity.getResources().getStringArray(com.zenrivio.safeconnectui.R.array.quick_tour_view_pager_titles);
        // The loop reads titles[i] and pageImages[i] by position, so both arrays need at least
        // getCount() entries, three here, or the loop throws instead of failing an assertion.
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            Bundle args = adapter.getItem(i).getArguments();
            assertEquals(titles[i], args.getString("page_title"));
            assertEquals(ZenbeDexPagerAdapter.pageImages[i], args.getInt("page_image"));
        }
    }
}
