package devtools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrivio.safeconnectui.R;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * The host's part, and no more: launches the manifest's launcher activity under Robolectric,
 * follows each activity that is started, prints each screen's views with ids and visible texts,
 * taps on as a user would (TAPS; a screen's result goes back to the one that asked for it; the VPN
 * engine service is bound for it, as Android would),
 * and writes a PNG of each screen under target/run-app/ (each view as its bounds, plain colour and
 * text, drawn with java.awt: Robolectric's native graphics fail to load their system fonts here). Run: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    /** What a user taps on each screen to go on: EULA accept, location info "maybe later", tour skip. */
    private static final Map<String, Integer> TAPS = Map.of("EulaActivity", R.id.btnStart,
            "LocationInfoActivity", R.id.maybe_later, "ZenbeDexActivity", R.id.tvSkip);

    @Test
    public void run() throws Exception {
        Activity main = launch(true);
        protect(main, "VPN: On", true);
        protect(main, "VPN: Off", true);
        System.out.println("RunApp: OK");
    }

    /** Taps the protect button on main and waits until the VPN status reads as wanted. */
    public static void protect(Activity main, String wanted, boolean print) throws Exception {
        Button protect = main.findViewById(R.id.btnProtection);
        TextView status = main.findViewById(R.id.tvVpnStatus);
        if (print) {
            System.out.println("--- tapping @btnProtection \"" + protect.getText() + "\"");
        }
        protect.performClick();
        for (int i = 0; i < 1000 && !wanted.contentEquals(status.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (print) {
            System.out.println("--- @tvVpnStatus \"" + status.getText() + "\", @btnProtection \"" + protect.getText() + "\"");
        }
        assertEquals(wanted, status.getText().toString());
    }

    /**
     * Starts the app from its launcher as the host does (the notification permission granted) and
     * taps on through the first screens; returns the screen that waits for the user (main).
     */
    public static Activity launch(boolean print) throws Exception {
        StandInServer.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Host.prepare(app, "device-" + UUID.randomUUID());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        File dir = new File("target/run-app");
        dir.mkdirs();
        Activity caller = null;
        Intent callerIntent = null;
        for (int n = 1; intent != null && n <= 8; n++) {
            android.content.pm.ResolveInfo to = app.getPackageManager().resolveActivity(intent, 0);
            if (intent.getComponent() == null && to == null) {
                System.out.println("=== leaves the app: " + intent);
                break;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent() != null
                    ? intent.getComponent().getClassName() : to.activityInfo.name).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            View decor = activity.getWindow().getDecorView();
            if (print) {
                System.out.println("=== " + cls.getName());
                dump(decor, 0);
            }
            if (print && decor.getWidth() > 0 && decor.getHeight() > 0) {
                BufferedImage img = new BufferedImage(decor.getWidth(), decor.getHeight(), BufferedImage.TYPE_INT_RGB);
                paint(img.createGraphics(), decor);
                ImageIO.write(img, "png", new File(dir, n + "-" + cls.getSimpleName() + ".png"));
            }
            for (String service : Host.runStartedServices(app)) {
                if (print) {
                    System.out.println("=== service " + service);
                }
            }
            Integer tap = TAPS.get(cls.getSimpleName());
            if (tap != null) {
                if (print) {
                    System.out.println("--- tapping @" + app.getResources().getResourceEntryName(tap));
                }
                activity.findViewById(tap).performClick();
            }
            if (activity.isFinishing() && caller != null) {
                shadowOf(caller).receiveResult(callerIntent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                activity = caller;
                caller = null;
            }
            intent = null;
            for (int i = 0; i < (tap == null ? 1 : 1000) && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
                if (forResult != null) {
                    caller = activity;
                    callerIntent = intent = forResult.intent;
                } else {
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                if (intent == null) {
                    intent = shadowOf(app).getNextStartedActivity();
                }
                shadowOf(app).clearNextStartedActivities();
                if (intent == null && tap != null) {
                    Thread.sleep(20);
                }
            }
        }
        // Main's first showing puts the coach mark over it; a user taps "Got it" to go on.
        Fragment home = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("HomeFragment") : null;
        DialogFragment coach = home == null ? null
                : (DialogFragment) home.getChildFragmentManager().findFragmentByTag("CoachMarkFragment");
        if (coach != null && coach.getDialog() != null) {
            if (print) {
                System.out.println("=== coach mark");
                dump(coach.getDialog().getWindow().getDecorView(), 0);
                System.out.println("--- tapping @btnGotIt");
            }
            coach.getDialog().findViewById(R.id.btnGotIt).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Paints each visible view as its bounds, its plain background colour and its text. */
    private static void paint(Graphics2D g, View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) {
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getBackground() instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) v.getBackground()).getColor(), true));
            g.fillRect(at[0], at[1], v.getWidth(), v.getHeight());
        }
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(at[0], at[1], v.getWidth() - 1, v.getHeight() - 1);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            g.setColor(new Color(((TextView) v).getCurrentTextColor(), true));
            g.drawString(((TextView) v).getText().toString(), at[0] + 4, at[1] + Math.min(v.getHeight(), 28) - 6);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                paint(g, ((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" @").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1);
            }
        }
    }

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(RunApp.class).wasSuccessful() ? 0 : 1);
    }
}
