package countrypicker;

import android.view.View;

/**
 * Told which row of the country picker was tapped.
 */
public interface CountryClickListener {
    void onCountryClick(View v, int position);
}
