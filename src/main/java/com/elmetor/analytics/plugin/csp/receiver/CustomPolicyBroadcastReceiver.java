/*
 * Broadcast receiver that, on every broadcast, makes sure a CSP client is connected and then asks
 * CustomPolicyManager to fetch the custom policy with doInitialize set to true. The client is kept
 * in a static field so all receiver instances share it. If it is missing or not connected, a new
 * one is built and connected, and the fetch happens later in the listener's onSuccess. If it is
 * already connected, the fetch starts at once. onStop clears the static client so the next
 * broadcast builds a new one.
 */
package com.elmetor.analytics.plugin.csp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elmetor.analytics.framework.Analytics;
import com.elmetor.analytics.plugin.csp.custompolicy.CustomPolicyManager;
import com.zenrivio.csp.common.api.ConnectionResult;
import com.zenrivio.csp.common.api.CspApiClient;
import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.common.interfaces.IServiceConnectionListener;
import com.zenrivio.csp.core.CoreAPI;

public class CustomPolicyBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = "CustomPolicyReceiver";
    /**
     * Shared by all receiver instances; it is set to null again by the listener's onStop.
     */
    private static CspApiClient mCspApiClient = null;
    /**
     * Holds the application context, because the serviceConnectionListener reads it when the
     * connection later succeeds.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        initializeCSPClient(context);
    }

    private void initializeCSPClient(Context context) {
        // This must be assigned before connect(), because onSuccess passes this field to
        // getCustomPolicy.
        this.context = context.getApplicationContext();
        try {
            // A client that exists but reports it is not connected is replaced, not reused, so a
            // client left after a failed connection is rebuilt on the next broadcast.
            if (mCspApiClient == null || !mCspApiClient.isConnected()) {
                mCspApiClient = new CspApiClient.Builder(context)
                                .addAPI(CoreAPI.CORE_API_INSTANCE)
                                .addServiceConnectionListener(serviceConnectionListener).build();
                mCspApiClient.connect();
            } else {
                CustomPolicyManager customPolicyManager = new CustomPolicyManager();
                // An already connected client skips the listener, so the fetch starts directly
                // here.
                customPolicyManager.getCustomPolicy(mCspApiClient, this.context, true);
            }
        } catch (CspGeneralException cspGeneralException) {
            logging(cspGeneralException.getMessage());
        }
    }

    /**
     * Instance field, so each receiver's listener uses that receiver's context together with the
     * shared static client.
     */
    private IServiceConnectionListener serviceConnectionListener =
                            new IServiceConnectionListener() {
                                @Override
                                public void onSuccess(ConnectionResult connectionResult) {
                                    logging("CspApiClient Connected" + connectionResult.getStatusMessage());
                                    CustomPolicyManager customPolicyManager = new CustomPolicyManager();
                                    customPolicyManager.getCustomPolicy(mCspApiClient, context, true);
                                }

                                @Override
                                public void onFailure(ConnectionResult connectionResult) {
                                    // A failed connection is only logged, and no policy is fetched
                                    // until a later broadcast.
                                    logging("CspApiClient onFailure" + connectionResult.getStatusMessage());
                                }

                                @Override
                                public void onStop(ConnectionResult connectionResult) {
                                    logging("CspApiClient onStop" + connectionResult.getStatusMessage());
                                    mCspApiClient = null;
                                }
                            };

    private void logging(String message) {
        if (Analytics.getInstance().isDebug()) {
            Log.i(TAG, message);
        }
    }

}
