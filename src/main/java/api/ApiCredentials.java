package api;

import android.content.Context;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

/**
 * Base URLs from the settings, each ending in "/": 1 registration, 2 product backend, 3 delete
 * account.
 */
public final class ApiCredentials {
    private ApiCredentials() {
    }

    public static String getCredential(Context context, int type) {
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
        switch (type) {
            case 1: return store.getRegistrationBaseUrl();
            case 2: return store.getProductBackendBaseUrl();
            default: return store.getDeleteAccountUrl();
        }
    }
}
