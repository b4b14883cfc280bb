package license;

import android.content.Context;

import settings.PreferencesSettings;

/**
 * The persisted licence data, store "license".
 */
public class LicenseStore extends PreferencesSettings {

    public LicenseStore(Context context) {
        super(context, "license");
    }
}
