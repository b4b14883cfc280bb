/*
 * Serializable rule that computes a next trigger time from now and a latest bound.
 */
package com.zenrivio.schedule;

import android.content.Context;

import java.io.Serializable;

public interface ScheduleTrigger extends Serializable {
    long nextTriggerTime(final Context context, final long now, final long latest);
}
