/*
 * Checks the rate-app dialogs under Robolectric. The like dialog's button starts a view intent for
 * this app's market page. The dislike dialog sends the typed feedback to the server that
 * StandInServer starts, then opens a follow-up dialog. Every show or click is followed by idling
 * the main looper, so queued fragment transactions and posted UI work finish before fragments are
 * looked up by tag. The last test recreates the activity while a send is in flight to check that
 * the late answer does not crash.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zenrivio.safeconnect.framework.datastorage.ConfigManager;
import com.zenrivio.safeconnectui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.Backend;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

    @Test
    public void likeOpensTheStorePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new RateAppLikeDialog().show(activity.getSupportFragmentManager(), "like");
        // show() commits its transaction asynchronously, and idling the paused main looper runs it
        // so findFragmentByTag and getDialog return non-null.
        shadowOf(Looper.getMainLooper()).idle();
        RateAppLikeDialog like = (RateAppLikeDialog) activity.getSupportFragmentManager().findFragmentByTag("like");
        like.getDialog().findViewById(R.id.btnGiveStars).performClick();
        // Robolectric records started activities instead of launching them, so the click's intent
        // can be read here.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void dislikeSendsTheFeedbackToTheServer() throws Exception {
        StandInServer.start();
        // Holds a reference to the list the server fills; it is read only after the send.
        List<?> received = Backend.feedback;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Called for its side effect of creating the ConfigManager singleton for this context; the
        // returned value is unused.
        ConfigManager.getInstance(activity);
        new RateAppDialog().show(activity.getSupportFragmentManager(), "rate");
        shadowOf(Looper.getMainLooper()).idle();
        ((RateAppDialog) activity.getSupportFragmentManager().findFragmentByTag("rate")).getDialog()
                .findViewById(R.id.ivDisLikeApp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RateAppDislikeDialog dislike = (RateAppDislikeDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("RateAppDiLike Fragment");
        dislike.feedbackInput.setText("too slow at night");
        dislike.emailInput.setText("user@example.com");
        dislike.getDialog().findViewById(R.id.tvPositiveBtn).performClick();
        // The send finishes off the main thread. The loop idles the looper so posted callbacks
        // run, then sleeps, for at most 250 × 20 ms = 5 s, until the follow-up dialog appears; the
        // assertions fail if it never does.
        for (int i = 0; i < 250 && activity.getSupportFragmentManager().findFragmentByTag("Secondary Dialog") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(received.toString().contains("too slow at night"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Secondary Dialog") != null);
    }

    @Test
    public void anAnswerAfterTheScreenTurnedIsDroppedWithoutACrash() throws Exception {
        StandInServer.start();
        List<?> received = Backend.feedback;
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ConfigManager.getInstance(controller.get());
        new RateAppDislikeDialog().show(controller.get().getSupportFragmentManager(), "dislike");
        shadowOf(Looper.getMainLooper()).idle();
        RateAppDislikeDialog dislike = (RateAppDislikeDialog) controller.get().getSupportFragmentManager().findFragmentByTag("dislike");
        dislike.feedbackInput.setText("sent before turning");
        dislike.emailInput.setText("user@example.com");
        dislike.getDialog().findViewById(R.id.tvPositiveBtn).performClick();
        // The activity is destroyed and rebuilt, so the dialog instance that started the send is
        // detached when the answer returns.
        controller.recreate();
        // Waits up to about 5 s, without idling the main looper, until the server has received the
        // text.
        for (int i = 0; i < 250 && !received.toString().contains("sent before turning"); i++) {
            Thread.sleep(20);
        }
        // Gives the reply 200 ms more, then one idle runs whatever it posted to the main thread;
        // reaching the assertion shows it was handled without throwing.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt activity's fragment manager has restored the dialog under the same tag.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("dislike") != null);
    }
}
