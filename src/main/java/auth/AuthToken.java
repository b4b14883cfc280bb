/*
 * Wraps a token string with value equality: two AuthToken instances, subclasses included, are
 * equal when their tokens are equal or both null, and hashCode and toString derive from the token
 * alone.
 */
package auth;

import com.google.android.gms.common.internal.Objects;

/**
 * Internal Model of AuthToken.
 */
public class AuthToken {

    public String token;

    public AuthToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthToken)) {
            return false;
        }
        
        AuthToken other = (AuthToken) obj;
        return Objects.equal(token, other.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("token", token).toString();
    }
}
