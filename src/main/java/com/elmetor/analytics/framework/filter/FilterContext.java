/*
 * Holds an attribute filter's settings, an include or exclude mode plus a set of attribute names.
 * TelemetrySink fills it from its attributeFilter configuration and hands it to
 * ContextAttributeFilter.
 */
package com.elmetor.analytics.framework.filter;

import java.util.Set;

public class FilterContext {

    public enum FilterType {
        EXCLUDE("Exclude"),

        INCLUDE("Include");

        public final String value;

        FilterType(String str) {
            value = str;
        }
    }

    private FilterType filterType;

    private Set<String> attributes;

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        // Only a case-insensitive "Include" selects INCLUDE; null, "exclude" or a misspelling like
        // "Inclde" all fall to EXCLUDE.
        if (FilterType.INCLUDE.value.equalsIgnoreCase(filterType)) {
            this.filterType = FilterType.INCLUDE;
        } else {
            this.filterType = FilterType.EXCLUDE;
        }
    }

    public Set<String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Set<String> attributes) {
        this.attributes = attributes;
    }
}
