/*
 * The last collector for the country list. It records a success for the api service in the
 * client's priority queue, then hands the list to the callback.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.Country
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class CountryListCollector(
    private val client: PolarbearVpnClient,
    private val apiService: ApiService,
    private val callback: PolarCallback
) : FlowCollector<List<Country>> {

    override suspend fun emit(value: List<Country>) {
        // Update the call status on the service that was tapped to make the call
        client.apiServicePriorityQueue.requestSucceeded(apiService.name)
        // The switch to the Main dispatcher makes the callback run on the main thread.
        withContext(Dispatchers.Main) {
            callback.onCountryListResponse(value)
        }
    }
}
