package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zenrivio.safeconnectui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

    @Test
    public void likeOpensTheStorePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new RateAppLikeDialog().show(activity.getSupportFragmentManager(), "like");
        shadowOf(Looper.getMainLooper()).idle();
        RateAppLikeDialog like = (RateAppLikeDialog) activity.getSupportFragmentManager().findFragmentByTag("like");
        like.getDialog().findViewById(R.id.btnGiveStars).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
