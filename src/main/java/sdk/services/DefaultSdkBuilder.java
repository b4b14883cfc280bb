/*
 * SdkBuilder whose only service provider is a ComponentServiceProvider; getServiceProviders builds
 * a new provider list on every call, and SdkBuilder calls it in getItems and again for each
 * container it configures.
 */
package sdk.services;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

public class DefaultSdkBuilder extends SdkBuilder {

    public DefaultSdkBuilder(Context context, InputStream is) {
        super(context, is);
    }

    @Override
    public Collection<ServiceProvider> getServiceProviders() {
        ServiceProvider componentProvider = new ComponentServiceProvider(context);

        Collection<ServiceProvider> providers = new ArrayList<ServiceProvider>(1);
        providers.add(componentProvider);
        return providers;
    }
}
