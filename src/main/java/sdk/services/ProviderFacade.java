/*
 * A ProviderFacadeBase bound to a Context; SdkBuilder adds one to each ProviderHub container.
 */
package sdk.services;

import android.content.Context;

import providers.ProviderFacadeBase;

public final class ProviderFacade extends ProviderFacadeBase {
    public ProviderFacade(Context context) {
        super(context);
    }
}
