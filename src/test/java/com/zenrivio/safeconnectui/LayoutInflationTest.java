/*
 * Inflates fragment_home inside a plain activity and checks four views by id, two of them also by
 * type. A layout edit that renames or swaps one of them fails here.
 */
package com.zenrivio.safeconnectui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's layout inflates through the app's R with the views HomeFragment looks up. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void homeLayoutHoldsTheViewsItsFragmentLooksUp() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).get();
        // Setting the app theme before inflating gives the layout's theme attributes values to
        // resolve against.
        activity.setTheme(R.style.AppTheme_NoActionBar);
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null);
        assertTrue(root.findViewById(R.id.btnProtection) instanceof Button);
        assertTrue(root.findViewById(R.id.rvHomeFrag) instanceof RecyclerView);
        assertNotNull(root.findViewById(R.id.rlCountryListSelector));
        assertNotNull(root.findViewById(R.id.cvVpnStatusFloatingBox));
    }
}
