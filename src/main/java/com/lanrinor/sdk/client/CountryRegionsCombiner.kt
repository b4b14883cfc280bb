package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.Country
import com.lanrinor.sdk.model.Region

/**
 * A suspending lambda that attaches to each country the list of regions
 * sharing its connectable ISO.
 */
internal class CountryRegionsCombiner : suspend (List<Country>, List<Region>) -> List<Country> {
    /**
     * Mutates the given countries in place and returns the same list; a country with no matching
     * region gets an empty list, never null.
     */
    override suspend fun invoke(countries: List<Country>, regions: List<Region>): List<Country> {
        // Regions whose connectable id equals the country code are left out
        return countries
            .onEach { country ->
                country.listOfRegions = regions
                    .filter {
                        it.connectableIso == country.connectableIso &&
                                it.connectableId != country.countryCode
                    }
            }
    }
}
