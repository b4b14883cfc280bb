/*
 * Request that links a non-email, non-phone credential to an existing user. The constructor turns
 * the credential into a zzfy through CredentialRequestFactory. When run, the task installs a
 * TaskCompletionBridge and calls the legacy or current link method depending on the legacy flag.
 * dispatchResult rebuilds the user from the response with AuthOperations.buildUser, passes it and
 * the session to the token manager, and publishes it wrapped in a zzh.
 */
package auth.api.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzct;
import com.google.android.gms.internal.firebase_auth.zzfy;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

import authinternal.AppSettings;
import authinternal.CredentialRequestFactory;

import authshared.AuthFeatures;

import util.Preconditions;

@VisibleForTesting
public final class LinkFederatedCredentialRequest extends AuthRequestBase<Object, AppSettings> {

    public final zzfy request;

    public LinkFederatedCredentialRequest(AuthCredential credential) {
        super(2);
        Preconditions.checkNotNull(credential, "credential cannot be null");
        // The second argument to the factory is always null here.
        zzfy request = CredentialRequestFactory.create(credential, null);
        this.request = request;

    }

    @Override
    public final String getOperationName() {
        return "linkFederatedCredential";
    }

    @Override
    public final TaskApiCall<AuthServiceClient, Object> buildTask() {
        TaskApiCall.Builder<AuthServiceClient, Object> builder = TaskApiCall.builder();
        builder.setAutoResolveMissingFeatures(false);
        Feature[] features = null;
        // Same feature rule as the other requests: the default feature is required only when
        // neither legacy nor fallback is set.
        if (!legacy && !fallback) {
            features = new Feature[1];
            features[0] = AuthFeatures.DEFAULT_FEATURE;
        }
        builder.setFeatures(features);
        return builder.run((client, taskSource) -> {
            completionHandler = new TaskCompletionBridge<>(this, taskSource);
            if (legacy) {
                // The legacy path sends user.Z() and the zzfy as separate arguments, while the
                // current path wraps the same two in a zzct.
                client.getService().linkFederatedCredentialLegacy(user.Z(), request, callbacks);
                return;
            }
            client.getService().linkFederatedCredential(new zzct(user.Z(), request), callbacks);
        }).build();
    }

    @Override
    public final void dispatchResult() {
        // The user is rebuilt from the response rather than taken from the request, and the token
        // manager receives that rebuilt user.
        zzn firebaseUser = AuthOperations.buildUser(app, response);
        tokenManager.onSuccess(session, firebaseUser);
        setResult(new zzh(firebaseUser));
    }

}
