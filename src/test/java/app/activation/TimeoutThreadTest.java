/*
 * Checks TimeoutThread, which runs its countdown on its own thread. While running it hands each
 * tick to a consumer, and when time runs out it passes a fixed code to the timeout callback.
 * Calling cancel right after start keeps that callback from firing.
 */
package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimeoutThreadTest {

    @Test
    public void ticksEachSecondThenTimesOut() throws Exception {
        List<Integer> ticks = new CopyOnWriteArrayList<>();
        CountDownLatch timedOut = new CountDownLatch(1);
        // A one-slot array lets the lambda store the code, because a captured local must be
        // effectively final.
        int[] code = new int[1];
        new TimeoutThread(2000, 7, c -> { code[0] = c; timedOut.countDown(); }, ticks::add).start();
        // The result of await is not checked, so if the timeout never fires, code[0] stays 0 and
        // the next assertion fails.
        timedOut.await(5, TimeUnit.SECONDS);
        assertEquals(7, code[0]);
        // For a 2000 ms timeout the ticks are expected to be exactly 1 then 0; the copy-on-write
        // list takes adds from the timer thread.
        assertEquals(List.of(1, 0), ticks);
    }

    @Test
    public void cancelStopsBeforeTheTimeout() throws Exception {
        CountDownLatch timedOut = new CountDownLatch(1);
        TimeoutThread t = new TimeoutThread(1000, 1, c -> timedOut.countDown(), null);
        t.start();
        t.cancel();
        assertFalse(timedOut.await(2, TimeUnit.SECONDS));
    }
}
