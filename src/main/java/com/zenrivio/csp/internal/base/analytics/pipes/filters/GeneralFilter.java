/*
 * A pipe stage that only filters: it never transforms, and it blocks every event once a disabled
 * policy is set. Subclasses reuse this and override getType or shouldBlock.
 */
package com.zenrivio.csp.internal.base.analytics.pipes.filters;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsPipe;

/**
 * Blocks the events of a type the event policy turns off ("enabled": false).
 */
public class GeneralFilter implements IAnalyticsPipe {

    private EventPolicy eventPolicy;

    @Override
    public void applyTransform(AnalyticsEvent event) {
    }

    @Override
    public boolean canTransForm(AnalyticsEvent event) {
        return false;
    }

    @Override
    public AnalyticsPipe getType() {
        return AnalyticsPipe.GENERAL_FILTER;
    }

    @Override
    public void setEventPolicy(EventPolicy policy) {
        eventPolicy = policy;
    }

    @Override
    public boolean shouldBlock(AnalyticsEvent event) {
        // With no policy set, nothing is blocked; the event itself is not examined.
        return eventPolicy != null && !eventPolicy.isEnabled();
    }

    @Override
    public void setContext(Context context) {
    }
}
