package com.zenrivio.csp.internal.base.analytics.pipes.filters;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsPipe;

/**
 * Lets every event through: no policy here carries rules for this filter.
 */
public class ModuleFilter implements IAnalyticsPipe {

    @Override
    public void applyTransform(AnalyticsEvent event) {
    }

    @Override
    public boolean canTransForm(AnalyticsEvent event) {
        return false;
    }

    @Override
    public AnalyticsPipe getType() {
        return AnalyticsPipe.MODULE_FILTER;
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
