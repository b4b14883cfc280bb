/*
 * Ends a purchase with a summary text, or with a PurchaseException.
 */
package com.zenrivio.android.vpn.result.callback;

import com.zenrivio.android.vpn.exception.PurchaseException;

public interface PurchaseCallback {
    void complete(String summary);

    void error(PurchaseException exception);
}
