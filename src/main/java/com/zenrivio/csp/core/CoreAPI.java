package com.zenrivio.csp.core;

import android.content.Context;

import com.zenrivio.csp.common.interfaces.IApi;
import com.zenrivio.csp.core.internal.constants.Constants;

/**
 * Entry point of the core module: the module to add to a client, and its services.
 */
public class CoreAPI {

    public static final IApi CORE_API_INSTANCE = new IApi() {
        @Override
        public String getApiName() {
            return Constants.SDK_API_NAME;
        }

        @Override
        public String getVersion() {
            return Constants.SDK_VERSION_NAME;
        }

        @Override
        public void init(Context context) {
        }
    };

    public static final ICore SERVICES = new Core();

    private CoreAPI() {
    }
}
