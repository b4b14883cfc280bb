package com.zenrivio.sdk.framework.core;

import android.os.Bundle;

import androidx.annotation.Keep;

import config.SdkConfig;

@Keep
public interface SdkBase {

    /**
     * Sets up the SDK framework and configuration context.
     *
     * @param info Sdk base configuration information
     * @param callback Completion callback for the initialize operation.
     */
    void initializeConfig(SdkConfig info, SdkInitializerCallback callback);

    /**
     * Poll this to get the status of the configuration initialization.
     * @return true if completed
     */
    boolean isConfigInitialized();

    /**
     * @param configBundle containing the key-value pairs to update the SDK configuration
     */
    void updateConfig(final Bundle configBundle);

}
