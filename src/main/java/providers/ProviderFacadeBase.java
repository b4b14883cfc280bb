package providers;

import android.content.Context;

/**
 * Base of the providers held by the "mfe.provider" hub.
 */
public abstract class ProviderFacadeBase {
    public final Context context;

    public ProviderFacadeBase(Context context) {
        this.context = context.getApplicationContext();
    }
}
