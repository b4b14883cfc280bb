/*
 * Request that links a PhoneAuthCredential to an existing user. The constructor keeps the
 * credential after a null check. When run, the task installs a TaskCompletionBridge and calls the
 * legacy or current link method. dispatchResult rebuilds the user from the response, passes it
 * with the session to the token manager, and publishes it in a zzh.
 */
package auth.api.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzcv;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

import authinternal.AppSettings;

import authshared.AuthFeatures;

import util.Preconditions;

@VisibleForTesting
public final class LinkPhoneCredentialRequest
        extends AuthRequestBase<Object, AppSettings> {
    public final PhoneAuthCredential credential;
    public LinkPhoneCredentialRequest(PhoneAuthCredential phoneAuthCredential) {
        super(2);
        // Stores the value that checkNotNull returns, so the check and the assignment happen in
        // one step.
        this.credential = Preconditions.checkNotNull(phoneAuthCredential, "credential cannot be null");
    }

    @Override
    public final String getOperationName() {
        return "linkPhoneAuthCredential";
    }

    @Override
    public final TaskApiCall<AuthServiceClient, Object> buildTask() {
        TaskApiCall.Builder<AuthServiceClient, Object> builder = TaskApiCall.builder();
        builder.setAutoResolveMissingFeatures(false);
        Feature[] features = null;
        // The default feature is added only when neither legacy nor fallback is set; otherwise
        // features stays null.
        if (!legacy && !fallback) {
            features = new Feature[1];
            features[0] = AuthFeatures.DEFAULT_FEATURE;
        }
        builder.setFeatures(features);
        return builder.run((client, taskSource) -> {
            completionHandler = new TaskCompletionBridge<>(this, taskSource);
            if (legacy) {
                // The legacy form sends user.Z() and the credential separately, while the current
                // form bundles them into a zzcv.
                client.getService().linkPhoneCredentialLegacy(user.Z(), credential, callbacks);
                return;
            }
            client.getService().linkPhoneCredential(new zzcv(user.Z(), credential), callbacks);
        }).build();
    }

    @Override
    public final void dispatchResult() {
        // Same completion as the federated link: build the user, notify the token manager, then
        // publish a zzh.
        zzn firebaseUser = AuthOperations.buildUser(app, response);
        tokenManager.onSuccess(session, firebaseUser);
        setResult(new zzh(firebaseUser));
    }

}
