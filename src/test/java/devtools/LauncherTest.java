/*
 * Drives the launched app through RunApp's helpers: launch walks to the main screen, and protect
 * taps the protect button and waits for the status text. Between those two taps, the test finds
 * the country picker among the home fragment's children and works it by hand.
 */
package devtools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnectui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.vpn4.VpnLogin;

/**
 * The app as its launcher starts it (RunApp's walk), in a JVM of its own (pom.xml): Start VPN on main
 * turns the VPN on, a country chosen in the picker reconnects there, a second tap turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    @Test
    public void startVpnFromTheLauncherThenChooseACountryThenStop() throws Exception {
        Activity main = RunApp.launch(false);
        RunApp.protect(main, "VPN: On", false);
        Fragment home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("HomeFragment");
        main.findViewById(R.id.rlCountryListSelector).performClick();
        // A one-element array lets the wait's lambda keep the picker it finds, since a lambda may
        // only capture effectively final locals; the wait also needs the picker's dialog, which
        // may still be null when the fragment is first listed.
        DialogFragment[] picker = {null};
        VpnLogin.idleUntil(() -> (picker[0] = (DialogFragment) home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().orElse(null)) != null && picker[0].getDialog() != null);
        RecyclerView list = picker[0].getDialog().findViewById(R.id.rvCountryList);
        // Lays out the list by hand so its rows exist as children: 720 px is the 360dp width at
        // xhdpi's density of 2, and the 8000 px height lets every country row be bound at once,
        // not only the first screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Japan".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvCountryName)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        // Runs the main-thread work queued by the row's tap, so the connected dialog is there
        // before its OK button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("connected dialog"))
                .getDialog().findViewById(R.id.btnOKPriamary).performClick();
        TextView country = home.getView().findViewById(R.id.tvCountryName);
        // Each poll moves the main looper's clock on by 100 ms, so delayed steps of the reconnect
        // can run before the status is read again.
        VpnLogin.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "VPN: On".contentEquals(((TextView) main.findViewById(R.id.tvVpnStatus)).getText());
        });
        assertEquals("Japan", country.getText().toString());
        RunApp.protect(main, "VPN: Off", false);
    }
}
