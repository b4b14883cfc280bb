/*
 * Declares the Api descriptor that ties FirebaseAuthOptions to the builder that makes its clients
 * and to the key that identifies them. It also gives a factory for AuthOperations.
 */
package auth.api.internal;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class FirebaseAuthApi {
    public static final Api.AbstractClientBuilder<AuthServiceClient, FirebaseAuthOptions> CLIENT_BUILDER = new ApiClientFactory();
    public static final Api.ClientKey<AuthServiceClient> CLIENT_KEY = new Api.ClientKey<>();
    /**
     * Static fields initialise in textual order, so CLIENT_BUILDER and CLIENT_KEY must stay above
     * this line or the Api would receive nulls.
     */
    public static final Api<FirebaseAuthOptions> FIREBASE_AUTH_API = new Api<>("InternalFirebaseAuth.FIREBASE_AUTH_API", CLIENT_BUILDER, CLIENT_KEY);

    public static AuthOperations createAuthClient(Context context, FirebaseAuthOptions apiOptions) {
        return new AuthOperations(context, apiOptions);
    }
}
