/*
 * Robolectric test that points an AtbPreferenceClient at a closed local port and checks that
 * sending a preference reports false to its callback.
 */
package milarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AtbPreferenceClientTest {

    private Boolean send(AtbPreferenceClient client) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        client.sendAtbPreference(true, result::set);
        // Polls up to 100 times, 50 ms apart (about 5 s), and returns null if no result arrives.
        // Each round runs the tasks queued on the main looper, so a callback posted there is
        // delivered.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void unreachableServerReportsFailure() throws Exception {
        AtbPreferenceClient client = new AtbPreferenceClient();
        client.baseUrl = "http://127.0.0.1:1/";
        assertEquals(Boolean.FALSE, send(client));
    }
}
