package com.lanrinor.sdk.analytics

import java.math.BigDecimal

/**
 * A clock from which the number of seconds from a specific point
 * in time can be retrieved.
 *
 * The definition of "a specific point in time" depends on the implementation.
 */
interface PolarClock {
    /**
     * The origin depends on the implementation, so only differences between readings from one
     * clock are meaningful.
     */
    fun uptimeInSeconds(): BigDecimal

}
