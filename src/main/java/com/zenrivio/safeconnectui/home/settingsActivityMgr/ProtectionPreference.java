package com.zenrivio.safeconnectui.home.settingsActivityMgr;

/**
 * The protection preference stored as 1-3 (PolicyPreferenceStore.getProtectionPreference), in the
 * order the settings screen lists it.
 */
public class ProtectionPreference {

    public enum PreferenceOption {
        PROTECT_ALWAYS(1),
        PROTECT_UNKNOWN_WIFI(2),
        PROTECT_USER_CHOICE(3);

        private final int value;

        PreferenceOption(int value) {
            this.value = value;
        }

        /**
         * Returns null for a value outside 1-3.
         */
        public static PreferenceOption fromValue(int value) {
            for (PreferenceOption option : values()) {
                if (option.value == value) {
                    return option;
                }
            }
            return null;
        }
    }
}
