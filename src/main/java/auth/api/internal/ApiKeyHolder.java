/*
 * Keeps one API key, checked to be non-empty at construction, and wraps it in a new
 * FirebaseAuthOptions on each createOptions call.
 */
package auth.api.internal;

import util.Preconditions;

public final class ApiKeyHolder {
    public String apiKey;

    public ApiKeyHolder(String str) {
        this.apiKey = Preconditions.checkNotEmpty(str);
    }

    public final FirebaseAuthOptions createOptions() {
        return new FirebaseAuthOptions(this.apiKey);
    }
}
