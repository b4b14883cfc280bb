package devtools;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app as its launcher starts it (RunApp's walk), in a JVM of its own (pom.xml): Start VPN on main
 * turns the VPN on, a second tap off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    @Test
    public void startVpnFromTheLauncherTurnsTheVpnOnThenOff() throws Exception {
        Activity main = RunApp.launch(false);
        RunApp.protect(main, "VPN: On", false);
        RunApp.protect(main, "VPN: Off", false);
    }
}
