package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.Country
import com.lanrinor.sdk.view.PolarCallback
import kotlinx.coroutines.CoroutineScope

/**
 * A suspending lambda that passes [countries] to the [cb] callback.
 *
 * @param cb [PolarCallback] A callback function that receives the result of the API response.
 */
internal class CountryListDelivery(
    private val cb: PolarCallback,
    private val countries: List<Country>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope receiver is ignored; the thread comes only from the withContext call that runs
        // this.
        cb.onCountryListResponse(countries)
    }
}
