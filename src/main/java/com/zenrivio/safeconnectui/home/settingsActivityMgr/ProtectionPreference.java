/*
 * Wraps the protection preference as an enum whose numbers are what the preference store keeps.
 * fromValue turns a stored number back into an option.
 */
package com.zenrivio.safeconnectui.home.settingsActivityMgr;

/**
 * The protection preference as stored in PolicyPreferenceStore (1 to 3).
 */
public class ProtectionPreference {
    public enum PreferenceOption {
        /**
         * Each option's stored number is fixed here. Changing one would make fromValue misread
         * values already saved.
         */
        PROTECT_ALWAYS(1), PROTECT_USER_CHOICE(2), PROTECT_UNKNOWN_WIFI(3);

        private final int value;

        PreferenceOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Null for a value outside 1 to 3.
         */
        public static PreferenceOption fromValue(int value) {
            // A linear search over the three constants. For example, fromValue(2) returns
            // PROTECT_USER_CHOICE.
            for (PreferenceOption option : values()) {
                if (option.value == value) {
                    return option;
                }
            }
            return null;
        }
    }
}
