package subscription;

import android.content.Context;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

/**
 * Subscription state as this device stored it.
 */
public class SubscriptionUtils {

    /**
     * True while a store subscription bought on this device is recorded; it must be cancelled in
     * the store before the account can be deleted.
     */
    public static boolean hasActiveSubscription(Context context) {
        return PolicyPreferenceStore.getInstance(context).isPaidUser();
    }
}
