/*
 * Re-authenticates the current user with a general AuthCredential. The constructor turns the
 * credential into a zzfy request and wraps it in a zzdj once, and every execution sends that same
 * request. The legacy path sends the inner zzfy and the newer path sends the zzdj. When the
 * service answers, runOperation accepts the result only if the returned account matches the
 * current user. A match updates the user callback and completes the task. A mismatch fails the
 * task with status 17024.
 */
package auth.api.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdj;
import com.google.android.gms.internal.firebase_auth.zzfy;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

import authbinder.AuthFeatures;
import authinternal.CredentialRequests;
import authinternal.UserCallback;
import util.Preconditions;

@VisibleForTesting
public final class ReauthenticateWithCredentialOperation extends AuthRequestBase<Object, UserCallback> {
    public final zzdj request;

    public ReauthenticateWithCredentialOperation(AuthCredential authCredential, String str) {
        super(2);
        // The null check comes before CredentialRequests.fromCredential, so a null credential
        // fails here with this message.
        Preconditions.checkNotNull(authCredential, "credential cannot be null");
        zzfy credentialRequest = CredentialRequests.fromCredential(authCredential, str).f(false);
        this.request = new zzdj(credentialRequest);
    }

    @Override
    public final TaskApiCall<AuthServiceClient, Object> createApiRequest() {
        return TaskApiCall.<AuthServiceClient, Object>builder().setAutoResolveMissingFeatures(false).setFeatures((this.legacyMode || this.skipFeatures) ? null : new Feature[]{AuthFeatures.REQUIRED_FEATURE}).run((client, taskSource) -> {
            this.operationCallback = new OperationCallback<>(this, taskSource);
            if (this.legacyMode) {
                client.getService().verifyCredentialLegacy(this.request.f(), this.serviceCallbacks);
                return;
            }
            client.getService().verifyCredential(this.request, this.serviceCallbacks);
        }).build();
    }

    @Override
    public final void runOperation() {
        // newUser is built from the account data returned by the service, not from the current
        // user.
        zzn newUser = AuthOperations.buildUser(this.firebaseApp, this.accountInfo);
        // The re-authenticated account must be the current user.
        if (this.user.D().equalsIgnoreCase(newUser.D())) {
            // Reached when the two D() values are equal ignoring case, e.g. "Abc" and "abc" count
            // as a match.
            userCallback.onUserUpdated(this.tokenResponse, newUser);
            deliverResult(new zzh(newUser));
            return;
        }
        // On a mismatch the user callback is never called, so the stored user remains unchanged
        // and only the task fails.
        deliverFailure(new Status(17024));
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithCredentialWithData";
    }
}
