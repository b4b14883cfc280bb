package com.zenrivio.csp.internal.base.analytics.pipes.filters;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;
import com.zenrivio.csp.internal.base.utils.StringUtils;

/**
 * Blocks events that lack an app id or an event type; no policy here adds further rules.
 */
public class SemanticsFilter extends GeneralFilter {

    @Override
    public AnalyticsPipe getType() {
        return AnalyticsPipe.SEMANTICS_FILTER;
    }

    @Override
    public boolean shouldBlock(AnalyticsEvent event) {
        return event == null || !StringUtils.isValidString(event.getApplicationId())
                || !StringUtils.isValidString(event.getEventType());
    }
}
