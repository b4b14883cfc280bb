/*
 * CoreAPI.CORE_API_INSTANCE implements this; its init does nothing, and its name and version come
 * from constants.
 */
package com.zenrivio.csp.common.interfaces;

import android.content.Context;

public interface IApi {

    String getApiName();

    String getVersion();

    void init(Context context);
}
