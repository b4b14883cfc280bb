/*
 * Fills each country's listOfRegions in place from one flat region list and returns the same
 * country list, not a copy.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.Country
import com.lanrinor.sdk.model.Region

internal fun attachRegions(
    listOfCountries: List<Country>,
    listOfRegions: List<Region>,
): List<Country> =
    listOfCountries.apply {
        forEach { country ->
            val filteredListOfRegions = mutableListOf<Region>()
            listOfRegions.forEach { region ->
                if (region.connectableIso == country.connectableIso && region.connectableId != country.countryCode) {
                    filteredListOfRegions.add(region)
                }
            }
            country.listOfRegions = filteredListOfRegions
        }
    }
