package com.zenrivio.csp.internal.constants;

/**
 * Where a policy lookup may look: the cache only, the cache then the defaults, or the cache, the
 * server and then the defaults.
 */
public enum PolicyLookup {
    cache,
    cacheThenDefault,
    cacheServerThenDefault
}
