/*
 * Builds the client that Play services uses for the internal auth API. Each buildClient call
 * passes the options object, the context, the looper, the settings and both connection listeners
 * to a new AuthServiceClientImpl.
 */
package auth.api.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import common.ClientSettings;

public final class ApiClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // The options argument must be a FirebaseAuthOptions, or this cast throws
        // ClassCastException before any client exists.
        return new AuthServiceClientImpl(context, looper, clientSettings, (FirebaseAuthOptions) obj, connectionCallbacks, connectionFailedListener);
    }
}
