package com.zenrivio.csp.internal.base.analytics.pipes.filters;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsPipe;
import com.zenrivio.csp.internal.base.utils.StringUtils;

/**
 * Blocks events that lack an app id or an event type; no policy here adds further rules.
 */
public class SemanticsFilter implements IAnalyticsPipe {

    @Override
    public void applyTransform(AnalyticsEvent event) {
    }

    @Override
    public boolean canTransForm(AnalyticsEvent event) {
        return false;
    }

    @Override
    public AnalyticsPipe getType() {
        return AnalyticsPipe.SEMANTICS_FILTER;
    }

    @Override
    public void setEventPolicy(EventPolicy policy) {
    }

    @Override
    public boolean shouldBlock(AnalyticsEvent event) {
        return event == null || !StringUtils.isValidString(event.getApplicationId())
                || !StringUtils.isValidString(event.getEventType());
    }

    @Override
    public void setContext(Context context) {
    }
}
