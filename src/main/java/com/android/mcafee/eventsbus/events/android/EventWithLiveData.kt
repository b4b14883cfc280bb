/*
 * Event that carries an r_2 of Bundle, fixed at construction, for actions to read back.
 */
package com.android.mcafee.eventsbus.events.android

import android.os.Bundle
import androidx.annotation.Keep
import androidx.lifecycle.r_2
import com.android.mcafee.eventsbus.Event

@Keep
open class EventWithLiveData(
    val liveData: r_2<Bundle>
) : Event() {
}
