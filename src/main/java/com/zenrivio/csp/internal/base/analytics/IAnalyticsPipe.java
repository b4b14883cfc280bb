/*
 * Contract for one pipeline stage that can block or transform an event, configured with an event
 * policy and a context.
 */
package com.zenrivio.csp.internal.base.analytics;

import android.content.Context;

public interface IAnalyticsPipe {

    void applyTransform(AnalyticsEvent event);

    boolean canTransForm(AnalyticsEvent event);

    AnalyticsPipe getType();

    void setEventPolicy(EventPolicy policy);

    boolean shouldBlock(AnalyticsEvent event);

    void setContext(Context context);
}
