/*
 * Callback with one method, which is handed a device id string.
 */
package com.zenrivio.csp.common.interfaces;

public interface IDeviceIdChangeListener {

    void onDeviceIdChange(String deviceId);
}
