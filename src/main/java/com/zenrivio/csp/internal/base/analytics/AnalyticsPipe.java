/*
 * Nine constants with no fields or methods; only their identity and order carry meaning.
 */
package com.zenrivio.csp.internal.base.analytics;

public enum AnalyticsPipe {
    SEMANTICS_FILTER,
    SEMANTICS_TRANSFORM,
    SIZE_RESTRICTION_FILTER,
    SIZE_RESTRICTION_TRANSFORM,
    GENERAL_FILTER,
    MODULE_FILTER,
    REGEX_FILTER,
    RAW_FILTER,
    RAW_TRANSFORM
}
