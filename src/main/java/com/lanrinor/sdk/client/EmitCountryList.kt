/*
 * Emits once the country list fetched from the service url plus countries, so the url must already
 * end with a slash.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.CountryInternal
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<CountryInternal>>.emitCountryList(apiService: ApiService) {
    val serviceUrl = "${apiService.url}countries"
    emit(apiService.polarbearApi.getCountries(serviceUrl))
}
