/*
 * Receives a ConnectionResult when a service connection succeeds, fails or stops; the result's
 * status code tells which case applies.
 */
package com.zenrivio.csp.common.interfaces;

import com.zenrivio.csp.common.api.ConnectionResult;

public interface IServiceConnectionListener {

    void onSuccess(ConnectionResult connectionResult);

    void onFailure(ConnectionResult connectionResult);

    void onStop(ConnectionResult connectionResult);
}
