package com.lanrinor.sdk.analytics

import android.os.SystemClock
import java.math.BigDecimal

/**
 * Implementation of PolarClock that uses the SystemClock and BigDecimal to
 * return the uptime in seconds
 */
class PolarAnalyticsClock: PolarClock {
    /**
     * @return Uptime in seconds
     */
    override fun uptimeInSeconds(): BigDecimal {
        // Uptime excludes deep sleep; 12345 ms becomes 12.345 seconds.
        return BigDecimal(SystemClock.uptimeMillis()).divide(BigDecimal(1000.0))
    }
}
