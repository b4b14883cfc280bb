/*
 * Checks what the web view activity shows for its extras. A help URL is loaded with a culture
 * query parameter appended. The open-source license entry, which has no URL, shows bundled text in
 * a text view.
 */
package com.zenrivio.baseuiframework.activityManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrivio.baseuiframework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void helpUrlLoadsWithTheLocale() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webViewTitle", "Help").putExtra("webViewURL", "https://help.example/app");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String loaded = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        // Only the prefix is compared because the culture value follows the locale. A URL without
        // a query gets "?culture=" appended.
        assertTrue(loaded, loaded.startsWith("https://help.example/app?culture="));

        // Reuses the intent with a URL that already has a query, so the parameter must be joined
        // with "&" rather than a second "?".
        intent.putExtra("webViewURL", "https://help.example/app?x=1");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        loaded = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://help.example/app?x=1&culture="));
    }

    @Test
    public void licenseWithoutUrlShowsTheBundledText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webViewTitle", "Licenses").putExtra("webViewFromWhere", "webViewOpenSourceLicense");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.textOpensourceLicense);
        // No webViewURL extra is set, so the activity must show the license text from its own
        // resources in the text view.
        assertTrue(text.getText().toString().startsWith("Open-source software"));
    }
}
