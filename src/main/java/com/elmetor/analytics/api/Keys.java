/*
 * Constant sets that map each attribute to its string key. The top level covers event identity,
 * Engagement holds interaction flags, and Event holds category, action, labels and value. Trackers
 * write attributes under these strings.
 */
package com.elmetor.analytics.api;

public enum Keys {

    /**
     * TelemetrySink compares against the literal "Event.Type", so this string must stay identical
     * for user-attribute routing to keep working.
     */
    TYPE("Event.Type"),

    UNIQUE_IDENTIFIER("Event.UniqueId"),

    SCREEN("Event.Screen"),

    FEATURE("Event.Feature"),

    TRIGGER("Event.Trigger"),

    USER_IDENTIFIER("Event.UserIdentifier");

    public final String value;

    Keys(String str) {
        value = str;
    }

    public enum Engagement {

        INTERACTIVE("Engagement.Interactive"),

        DESIRED("Engagement.Desired"),

        USER_INITIATED("Engagement.UserInitiated");

        public final String value;

        Engagement(String str) {
            value = str;
        }

    }

    public enum Event {

        CATEGORY("Event.Category"),

        ACTION("Event.Action"),

        LABEL("Event.Label"),

        LABEL1("Event.Label.1"),

        LABEL2("Event.Label.2"),

        LABEL3("Event.Label.3"),

        LABEL4("Event.Label.4"),

        LABEL5("Event.Label.5"),

        VALUE("Event.Value");

        public final String value;

        Event(String str) {
            value = str;
        }

    }

}
