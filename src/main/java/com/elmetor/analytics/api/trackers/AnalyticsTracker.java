/*
 * Builds tracking items as string key/value attributes. The constructor stamps the hit type and a
 * unique id, and the fluent setters add further attributes under the key strings from Keys. Every
 * write, including the overridden set, goes through the final setAttribute, so chained calls keep
 * returning the same tracker.
 */
package com.elmetor.analytics.api.trackers;

import com.elmetor.analytics.api.Keys;
import com.elmetor.analytics.framework.Tracker;

public abstract class AnalyticsTracker extends Tracker {

    public enum AnalyticsTrackerType {

        CAMPAIGN("Campaign"),

        SCREEN("Screen"),

        EVENT("Event"),

        TIMING("Timing"),

        EXCEPTION("Exception"),

        TRANSACTION("Transaction"),

        /**
         * A tracker of this type carries "User_Attribute" under Event.Type, which TelemetrySink
         * sends to sendUserAttribute and exempts from its condition filter.
         */
        USER_ATTRIBUTE("User_Attribute");

        public final String value;

        AnalyticsTrackerType(String str) {
            value = str;
        }
    }

    @Override
    public Tracker set(String key, String value) {
        // Routing through setAttribute keeps subclass writes on the same path as the fluent
        // setters.
        return setAttribute(key, value);
    }

    protected AnalyticsTracker(AnalyticsTrackerType type, String uniqueId) {
        super.set(Keys.TYPE.value, type.value);
        super.set(Keys.UNIQUE_IDENTIFIER.value, uniqueId);
    }

    public final AnalyticsTracker setAttribute(String key, String value) {
        super.set(key, value);
        return this;
    }

    public AnalyticsTracker setScreen(String screenName) {
        // Naming a screen also marks the hit as interactive.
        return setAttribute(Keys.SCREEN.value, screenName).setInteractive(true);
    }

    public AnalyticsTracker setFeature(String featureName) {
        return setAttribute(Keys.FEATURE.value, featureName);
    }

    public AnalyticsTracker setTrigger(String triggerName) {
        return setAttribute(Keys.TRIGGER.value, triggerName);
    }

    public AnalyticsTracker setInteractive(boolean isInteractive) {
        // true writes "Interactive", false writes "Non Interactive".
        return setAttribute(Keys.Engagement.INTERACTIVE.value, (isInteractive ? "Interactive" : "Non Interactive"));
    }

    public AnalyticsTracker setLabel1(String label) {
        setAttribute(Keys.Event.LABEL1.value, label);
        return this;
    }

    public AnalyticsTracker setLabel2(String label) {
        setAttribute(Keys.Event.LABEL2.value, label);
        return this;
    }

    public AnalyticsTracker setLabel3(String label) {
        setAttribute(Keys.Event.LABEL3.value, label);
        return this;
    }

    public AnalyticsTracker setLabel4(String label) {
        setAttribute(Keys.Event.LABEL4.value, label);
        return this;
    }
}
