/*
 * Orders countries by the natural ordering of connectableName, for use with sortedWith.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.Country

internal object CountryNameComparator : Comparator<Country> {
    override fun compare(country1: Country, country2: Country): Int =
        country1.connectableName.compareTo(country2.connectableName)
}
