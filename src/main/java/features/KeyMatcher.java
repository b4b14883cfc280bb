/*
 * Answers whether a key matches a value; CachedFeature implements it.
 */
package features;

public interface KeyMatcher {
    boolean matches(String key, String value);
}
