/*
 * A provider that holds only the application context its base class keeps.
 */
package providers;

import android.content.Context;

public class ProviderCache extends ProviderFacadeBase {
    public ProviderCache(Context context) {
        super(context);
    }
}
