/*
 * Reports logout: a message on success, or a LogoutException.
 */
package com.zenrivio.android.vpn.result.callback;

import com.zenrivio.android.vpn.exception.LogoutException;

public interface LogoutCallback {
    void success(String message);

    void failure(LogoutException exception);
}
