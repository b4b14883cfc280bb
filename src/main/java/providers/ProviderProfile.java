/*
 * A provider with nothing beyond the application context from ProviderFacadeBase.
 */
package providers;

import android.content.Context;

public class ProviderProfile extends ProviderFacadeBase {
    public ProviderProfile(Context context) {
        super(context);
    }
}
