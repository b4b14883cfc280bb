package com.zenrivio.safeconnect.framework;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.logging.AndroidFileLogger;
import app.logging.LoggerFacade;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void manifestApplicationStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertTrue(LoggerFacade.getLogger() instanceof AndroidFileLogger);
    }
}
