package com.zenrivio.sdk.framework.core;

/**
 * Completion callback of SdkBase.initializeConfig.
 */
public interface SdkInitializerCallback {
}
