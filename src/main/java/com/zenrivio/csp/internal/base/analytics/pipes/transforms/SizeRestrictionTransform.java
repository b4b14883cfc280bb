package com.zenrivio.csp.internal.base.analytics.pipes.transforms;

import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;
import com.zenrivio.csp.internal.base.analytics.pipes.filters.GeneralFilter;

/**
 * Leaves every event as it is: no policy here sets a size limit.
 */
public class SizeRestrictionTransform extends GeneralFilter {

    @Override
    public AnalyticsPipe getType() {
        return AnalyticsPipe.SIZE_RESTRICTION_TRANSFORM;
    }
}
