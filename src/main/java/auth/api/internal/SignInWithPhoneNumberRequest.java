/*
 * Request that signs in with a PhoneAuthCredential and a tenant value. The constructor null-checks
 * the credential and wraps both values in a zzdr. When run, the task installs a
 * TaskCompletionBridge and sends either the zzdr or its f() value, depending on the legacy flag.
 * dispatchResult rebuilds the user from the response, notifies the token manager, and publishes
 * the user in a zzh.
 */
package auth.api.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdr;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

import authinternal.AppSettings;

import authshared.AuthFeatures;

import util.Preconditions;

@VisibleForTesting
public final class SignInWithPhoneNumberRequest extends AuthRequestBase<Object, AppSettings> {

    public final zzdr request;
    public SignInWithPhoneNumberRequest(PhoneAuthCredential credential, String tenantId) {
        // Passes 2 to the base, the same value as the link requests.
        super(2);
        Preconditions.checkNotNull(credential);
        // Only the credential is checked; tenantId goes into the zzdr unchecked.
        zzdr request = new zzdr(credential, tenantId);
        this.request = request;
    }

    @Override
    public final String getOperationName() {
        return "signInWithPhoneNumber";
    }

    @Override
    public final TaskApiCall<AuthServiceClient, Object> buildTask() {
        TaskApiCall.Builder<AuthServiceClient, Object> builder = TaskApiCall.builder();
        builder.setAutoResolveMissingFeatures(false);
        Feature[] features = null;
        // The default feature is required only on the current, non-fallback path.
        if (!legacy && !fallback) {
            features = new Feature[1];
            features[0] = AuthFeatures.DEFAULT_FEATURE;
        }
        builder.setFeatures(features);
        return builder.run((client, taskSource) -> {
            completionHandler = new TaskCompletionBridge<>(this, taskSource);
            if (legacy) {
                // The legacy form receives only f() of the zzdr, while the current form receives
                // the whole zzdr.
                client.getService().signInWithPhoneNumberLegacy(request.f(), callbacks);
                return;
            }
            client.getService().signInWithPhoneNumber(request, callbacks);
        }).build();
    }

    @Override
    public final void dispatchResult() {
        // No user is attached to this request, so the result user comes entirely from the response
        // through buildUser.
        zzn firebaseUser = AuthOperations.buildUser(app, response);
        tokenManager.onSuccess(session, firebaseUser);
        setResult(new zzh(firebaseUser));
    }
}
