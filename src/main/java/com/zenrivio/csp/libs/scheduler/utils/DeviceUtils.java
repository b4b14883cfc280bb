package com.zenrivio.csp.libs.scheduler.utils;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * @return current time in epoch seconds
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000L;
    }
}
