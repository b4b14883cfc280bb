/*
 * Links an email credential to the current user. createApiRequest builds the request from the
 * credential and the user and sends it to the service, choosing the legacy or the newer call. Once
 * the service answers, runOperation turns the returned account data into a user object, reports it
 * to the user callback, and delivers it as the task result. Unlike the re-authentication
 * operations, it does not compare the returned account with the current user.
 */
package auth.api.internal;

import com.google.android.gms.common.Feature;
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
public final class LinkEmailAuthCredentialOperation extends AuthRequestBase<Object, UserCallback> {
    public final EmailAuthCredential credential;

    public LinkEmailAuthCredentialOperation(EmailAuthCredential credential) {
        super(2);
        this.credential = Preconditions.checkNotNull(credential, "credential cannot be null");
    }

    @Override
    public final TaskApiCall<AuthServiceClient, Object> createApiRequest() {
        // In legacy mode or with skipFeatures, no feature is demanded (null). Otherwise the
        // service must offer AuthFeatures.REQUIRED_FEATURE, and automatic resolution of a missing
        // feature is turned off.
        return TaskApiCall.<AuthServiceClient, Object>builder().setAutoResolveMissingFeatures(false).setFeatures((this.legacyMode || this.skipFeatures) ? null : new Feature[]{AuthFeatures.REQUIRED_FEATURE}).run((client, taskSource) -> {
            // A new OperationCallback is bound to the task source of this particular execution, so
            // every run reports to its own task.
            this.operationCallback = new OperationCallback<>(this, taskSource);
            // The request reads this.user when the call runs, not at construction, so it uses
            // whatever user is set at that moment.
            zzdp request = new zzdp(this.credential.D(this.user));
            // Legacy services take the bare credential instead of the request.
            if (this.legacyMode) {
                client.getService().verifyEmailCredentialLegacy(request.f(), this.serviceCallbacks);
                return;
            }
            client.getService().verifyEmailCredential(request, this.serviceCallbacks);
        }).build();
    }

    @Override
    public final void runOperation() {
        zzn zzn = AuthOperations.buildUser(this.firebaseApp, this.accountInfo);
        // The user callback receives the token response and the new user before the task result is
        // delivered.
        userCallback.onUserUpdated(this.tokenResponse, zzn);
        deliverResult(new zzh(zzn));
    }

    @Override
    public final String getOperationName() {
        return "linkEmailAuthCredential";
    }
}
