/*
 * Carries the API key as the options for the auth API. Two instances are equal, and hash alike,
 * exactly when their keys are equal. Copies are rebuilt through ApiKeyHolder, so the key is
 * validated again each time.
 */
package auth.api.internal;

import com.google.android.gms.common.api.Api;

import common.Objects;
import util.Preconditions;

public final class FirebaseAuthOptions extends AuthClient implements Api.ApiOptions {
    public final String apiKey;

    public FirebaseAuthOptions(String str) {
        this.apiKey = Preconditions.checkNotEmpty(str, "A valid API key must be provided");
    }

    @Override
    public final AuthClient copy() {
        try {
            // clone here never calls Object.clone, so CloneNotSupportedException cannot arise from
            // it. Anything it does throw is rethrown unchanged rather than wrapped.
            return (FirebaseAuthOptions) clone();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // A fresh instance made from the same key, so it equals this one under equals and
        // hashCode.
        return new ApiKeyHolder(this.apiKey).createOptions();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FirebaseAuthOptions)) {
            return false;
        }
        // Objects.equal compares the keys with equals and also handles null on either side.
        return Objects.equal(this.apiKey, ((FirebaseAuthOptions) obj).apiKey);
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.apiKey);
    }

    // Rethrows the given throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
