package license;

import android.content.Context;

import settings.MemorySettings;

/**
 * The "vpn.license" store (server_url, vpn_token, spki_pins "a|b", product_name), filled from its defaults
 * (asset config/vpn.license) on creation; the remote config may override entries.
 */
public class LicenseSource extends MemorySettings {
    public static final String NAME = "vpn.license";

    public LicenseSource(Context context) {
        super(context, NAME);
        applyDefaults();
    }
}
