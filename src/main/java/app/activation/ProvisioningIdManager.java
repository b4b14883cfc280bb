/*
 * Tracks the user's current and previous provisioning IDs in the policy preference store as a
 * two-slot history. updateProvisioningId shifts the current ID into the previous slot before
 * storing the new one. isFromLogin reports whether the two slots hold different non-empty IDs.
 * resetProvisioningId uses that answer to roll back to the previous ID or fall back to the
 * placeholder "temp", clearing the previous slot in both cases.
 */
package app.activation;

import android.content.Context;
import android.util.Log;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import app.logging.LoggerFacade;

public class ProvisioningIdManager {
    static final String LOG_TAG = "ProvisioningIdMgr";

    public static boolean isFromLogin(Context context) {
        boolean isFromLogin = false;
        PolicyPreferenceStore preferenceStore = PolicyPreferenceStore.getInstance(context);

        // True only when both IDs are non-empty and differ ignoring case; for example, "abc" and
        // "ABC" count as the same, while "A" and "B" return true.
        if (!preferenceStore.getUserProvisioningId().isEmpty() && !preferenceStore.getUserPreviousProvisioningId().isEmpty() && !preferenceStore.getUserProvisioningId().equalsIgnoreCase(preferenceStore.getUserPreviousProvisioningId())) {
                isFromLogin = true;
                if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                    LoggerFacade.debug(LOG_TAG, "isFromLogin NEW P_Id: " );
                }
        } else {
            if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                LoggerFacade.debug(LOG_TAG, "isFromLogin SAME P_Id: ");
            }
        }

        return isFromLogin;
    }

    public static void resetProvisioningId(Context context, boolean isFromLogin) {
        PolicyPreferenceStore preferenceStore = PolicyPreferenceStore.getInstance(context);
        // Rolls back one step: with current "B" and previous "A", current becomes "A" and previous
        // becomes empty.
        if (isFromLogin) {
                if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                    LoggerFacade.debug(LOG_TAG, "updatePId_signOut isFromLogin P_id: " + preferenceStore.getUserProvisioningId() +
                            "  prev_p_id: " + preferenceStore.getUserPreviousProvisioningId() +
                            "  google_p_id: " + preferenceStore.getUserProvisioningIdFromGoogle());
                }
                preferenceStore.setUserProvisioningId(preferenceStore.getUserPreviousProvisioningId());
                preferenceStore.setUserPreviousProvisioningId("");
        } else {
            if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                LoggerFacade.debug(LOG_TAG, "updatePId_signOut NOT isFromLogin P_id: " + preferenceStore.getUserProvisioningId() +
                        "  prev_p_id: " + preferenceStore.getUserPreviousProvisioningId() +
                        "  google_p_id: " + preferenceStore.getUserProvisioningIdFromGoogle());
            }
            // Without a login switch to undo, the current ID is set to the literal "temp" instead.
            preferenceStore.setUserProvisioningId("temp");
            preferenceStore.setUserPreviousProvisioningId("");
        }
    }

    public static void updateProvisioningId(Context context, String provisioning_id) {
        PolicyPreferenceStore preferenceStore = PolicyPreferenceStore.getInstance(context);
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG , "updateProvisioningId NEW new P_Id: " + provisioning_id +
                    "current P_Id: " + preferenceStore.getUserProvisioningId() +
                    "  prev P_Id: " + preferenceStore.getUserPreviousProvisioningId());
        }
        // The current ID must be copied into the previous slot before it is overwritten; for
        // example, current "A" updated with "B" leaves previous "A" and current "B".
        preferenceStore.setUserPreviousProvisioningId(preferenceStore.getUserProvisioningId());
        preferenceStore.setUserProvisioningId(provisioning_id);
    }
}
