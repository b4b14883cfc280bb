/*
 * Checks that the service, created and started by Robolectric while no alive lock is held, has
 * stopped itself by the time setup returns.
 */
package com.zenrivio.android.sollatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliveServiceTest {

    @Test
    public void stopsItselfWhenNoAliveLockIsHeld() {
        AliveService service = Robolectric.setupService(AliveService.class);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
