/*
 * Signals that the VPN stopped, or gives a StopVPNException.
 */
package com.zenrivio.android.vpn.result.callback;

import com.zenrivio.android.vpn.exception.StopVPNException;

public interface StopVPNCallback {
    void complete();

    void failure(StopVPNException exception);
}
