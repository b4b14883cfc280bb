/*
 * Sits between a flow and its collector and re-emits each country list as a new list sorted by
 * CountryNameComparator.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.Country
import kotlinx.coroutines.flow.FlowCollector

internal class SortedCountryCollector(
    private val collector: FlowCollector<List<Country>>
) : FlowCollector<List<Country>> {
    override suspend fun emit(value: List<Country>) {
        collector.emit(value.sortedWith(CountryNameComparator))
    }
}
