/*
 * Request that sends the given refresh token string to the remote service and returns a
 * TokenResult. buildTask prepares a TaskApiCall that, when run, installs a TaskCompletionBridge
 * and calls either the legacy or the current getAccessToken. Afterwards dispatchResult fills the
 * session if needed, notifies the token manager and publishes the result.
 */
package auth.api.internal;

import android.text.TextUtils;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzcn;

import authinternal.AppSettings;
import authinternal.TokenResultFactory;

import authmodel.TokenResult;

import authshared.AuthFeatures;

import util.Preconditions;

@VisibleForTesting
public final class GetAccessTokenRequest extends AuthRequestBase<TokenResult, AppSettings> {

    public final zzcn request;
    public GetAccessTokenRequest(String refreshToken) {
        // Passes 1 to the base, while the link and sign-in requests shown pass 2.
        super(1);
        Preconditions.checkNotEmpty(refreshToken, "refresh token cannot be null");
        zzcn request = new zzcn(refreshToken);
        this.request = request;
    }

    @Override
    public final String getOperationName() {
        return "getAccessToken";
    }

    @Override
    public final TaskApiCall<AuthServiceClient, TokenResult> buildTask() {
        TaskApiCall.Builder<AuthServiceClient, TokenResult> builder = TaskApiCall.builder();
        builder.setAutoResolveMissingFeatures(false);
        // The default feature is required only on the current path; when legacy or fallback is
        // set, features stays null.
        Feature[] features = null;
        if (!legacy && !fallback) {
            features = new Feature[1];
            features[0] = AuthFeatures.DEFAULT_FEATURE;
        }
        builder.setFeatures(features);
        return builder.run((client, taskSource) -> {
            // Created inside the run lambda, so each execution gets a bridge tied to that
            // execution's task source.
            completionHandler = new TaskCompletionBridge<>(this, taskSource);
            if (legacy) {
                client.getService().getAccessTokenLegacy(request.f(), callbacks);
                return;
            }
            client.getService().getAccessToken(request, callbacks);
        }).build();
    }

    @Override
    public final void dispatchResult() {
        // If the session's D() is empty, it is filled from the request's f() before the token
        // manager sees the session.
        if (TextUtils.isEmpty(session.D())) {
            session.f(request.f());
        }
        tokenManager.onSuccess(session, user);
        // The result is built from the session's O() value.
        setResult(TokenResultFactory.create(session.O()));
    }
}
