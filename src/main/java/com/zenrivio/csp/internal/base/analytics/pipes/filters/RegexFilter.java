package com.zenrivio.csp.internal.base.analytics.pipes.filters;

import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;

/**
 * Adds no rule to GeneralFilter's: no policy here carries rules for this filter.
 */
public class RegexFilter extends GeneralFilter {

    @Override
    public AnalyticsPipe getType() {
        return AnalyticsPipe.REGEX_FILTER;
    }
}
