/*
 * Flow decorator that sorts by connectableName. Collecting it collects the upstream through a
 * SortedCountryCollector, so each list reaches the given collector already sorted.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.Country
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SortedCountryFlow(
    private val upstream: Flow<List<Country>>
) : Flow<List<Country>> {
    override suspend fun collect(collector: FlowCollector<List<Country>>) {
        upstream.collect(
            SortedCountryCollector(
                collector = collector
            )
        )
    }
}
