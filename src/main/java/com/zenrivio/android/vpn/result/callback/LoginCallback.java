/*
 * Reports a login's outcome: the signed-in User, or a LoginException.
 */
package com.zenrivio.android.vpn.result.callback;

import com.zenrivio.android.vpn.exception.LoginException;
import com.zenrivio.android.vpn.result.data.User;

public interface LoginCallback {
    void success(User user);

    void failure(LoginException exception);
}
