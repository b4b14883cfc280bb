/*
 * Pins the sign convention of VersionInfo: compareTo is positive when the other version is newer.
 * Parts compare as numbers (10 beats 5), missing parts count as zero, and null equals 0.0.0-beta.
 */
package com.zenrivio.safeconnect.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionInfoTest {

    @Test
    public void comparesTowardsTheOtherVersion() {
        assertTrue(new VersionInfo("2.5.1").compareTo(new VersionInfo("2.10.0")) > 0);
        assertTrue(new VersionInfo("3.0").compareTo(new VersionInfo("2.9.9")) < 0);
        assertEquals(0, new VersionInfo("1.2").compareTo(new VersionInfo("1.2.0")));
        assertTrue(new VersionInfo("1.9.0").compareMajorTo(new VersionInfo("2.0.0")) > 0);
        assertEquals(0, new VersionInfo(null).compareTo(new VersionInfo("0.0.0-beta")));
    }
}
