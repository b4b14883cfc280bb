/*
 * Receives the country list: success with the countries, or failure with a
 * CountryListNotFoundException.
 */
package com.zenrivio.android.vpn.result.callback;

import com.zenrivio.android.vpn.exception.CountryListNotFoundException;
import com.zenrivio.android.vpn.result.data.Country;

import java.util.List;

public interface CountryListCallback {
    void success(List<Country> countries);

    void failure(CountryListNotFoundException exception);
}
