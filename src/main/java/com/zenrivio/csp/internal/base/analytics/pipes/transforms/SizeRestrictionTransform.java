package com.zenrivio.csp.internal.base.analytics.pipes.transforms;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsPipe;

/**
 * Leaves every event as it is: no policy here sets a size limit.
 */
public class SizeRestrictionTransform implements IAnalyticsPipe {

    @Override
    public void applyTransform(AnalyticsEvent event) {
    }

    @Override
    public boolean canTransForm(AnalyticsEvent event) {
        return false;
    }

    @Override
    public AnalyticsPipe getType() {
        return AnalyticsPipe.SIZE_RESTRICTION_TRANSFORM;
    }

    @Override
    public void setEventPolicy(EventPolicy policy) {
    }

    @Override
    public boolean shouldBlock(AnalyticsEvent event) {
        return false;
    }

    @Override
    public void setContext(Context context) {
    }
}
