/*
 * Re-authenticates the current user with an email-link credential. The credential is wrapped in a
 * zzdp request once, in the constructor, and that request goes to verifyEmailCredential. In legacy
 * mode, the value that request.f() returns is sent through verifyEmailCredentialLegacy instead.
 * The answer is accepted only when the returned account matches the current user. A match updates
 * the user callback and delivers the user as the task result. A mismatch fails the task with
 * status 17024.
 */
package auth.api.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdp;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

import authbinder.AuthFeatures;
import authinternal.UserCallback;
import util.Preconditions;

@VisibleForTesting
public final class ReauthenticateWithEmailLinkOperation extends AuthRequestBase<Object, UserCallback> {
    public final zzdp request;

    public ReauthenticateWithEmailLinkOperation(EmailAuthCredential emailAuthCredential) {
        super(2);
        Preconditions.checkNotNull(emailAuthCredential, "credential cannot be null or empty");
        // The request is built here, so later executions reuse it and do not read the credential
        // again.
        this.request = new zzdp(emailAuthCredential);
    }

    @Override
    public final TaskApiCall<AuthServiceClient, Object> createApiRequest() {
        return TaskApiCall.<AuthServiceClient, Object>builder().setAutoResolveMissingFeatures(false).setFeatures((this.legacyMode || this.skipFeatures) ? null : new Feature[]{AuthFeatures.REQUIRED_FEATURE}).run((client, taskSource) -> {
            // Each run binds a new OperationCallback to its own task source before the service is
            // called.
            this.operationCallback = new OperationCallback<>(this, taskSource);
            if (this.legacyMode) {
                client.getService().verifyEmailCredentialLegacy(this.request.f(), this.serviceCallbacks);
                return;
            }
            client.getService().verifyEmailCredential(this.request, this.serviceCallbacks);
        }).build();
    }

    @Override
    public final void runOperation() {
        // newUser comes from the account data returned by the service and the app, not from
        // this.user.
        zzn newUser = AuthOperations.buildUser(this.firebaseApp, this.accountInfo);
        // The re-authenticated account must be the current user.
        if (this.user.D().equalsIgnoreCase(newUser.D())) {
            // Reached only when the D() values match ignoring case. The callback sees the token
            // response before the result is delivered.
            userCallback.onUserUpdated(this.tokenResponse, newUser);
            deliverResult(new zzh(newUser));
            return;
        }
        // On a mismatch the user callback is skipped, so the current user remains as it was and
        // only the task fails.
        deliverFailure(new Status(17024));
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithEmailLinkWithData";
    }
}
