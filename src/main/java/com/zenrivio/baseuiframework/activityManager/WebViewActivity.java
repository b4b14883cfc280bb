/*
 * Shows either a web page or a bundled license text under the inherited toolbar. onCreate reads
 * the title, URL and origin from intent extras, adds a culture query parameter to the URL, sets
 * the title and calls loadContent. A URL that fully matches the web-URL pattern is loaded in the
 * WebView, whose client shows a progress dialog while a page loads and closes it on finish or
 * error. Otherwise, when the origin is the open-source license screen, a text asset is shown in a
 * scrollable TextView. Back navigation walks the WebView history before leaving the activity.
 */
package com.zenrivio.baseuiframework.activityManager;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.baseuiframework.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.ProgressAlertDialog;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.network.FileUtils;

public class WebViewActivity extends BaseActivity {
    public String pageUrl;
    public String pageTitle;
    public WebView webView;
    public String fromWhere;
    public ProgressAlertDialog loadingDialog;

    public class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every link inside this WebView instead of handing it to another app; returning
            // true tells the WebView the load was handled here.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissLoadingDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // showLoadingDialog keeps at most one dialog, so several page starts in a row reuse
            // the one already showing.
            showLoadingDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Closes the dialog on a load error as well as on finish, so a failed request does not
            // leave it up.
            dismissLoadingDialog();
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home item behaves like the back key, stepping back in page history first.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_main);
        if (getIntent() != null) {
            pageTitle = getIntent().getStringExtra("webViewTitle");
            pageUrl = getIntent().getStringExtra("webViewURL");
            if (pageUrl != null)
                pageUrl += (pageUrl.contains("?") ? "&" : "?") + "culture=" + DeviceUtils2.getLocaleCode(this);
            fromWhere = getIntent().getStringExtra("webViewFromWhere");
        }

        if (LoggerFacade.isLoggable(WebViewActivity.class.getSimpleName(), Log.DEBUG)) {
            LoggerFacade.debug(WebViewActivity.class.getSimpleName(), "webviewTitle: " + pageTitle + "  " + "webUrl: " + pageUrl);
        }
        // The setContentView call above has already bound titleView through BaseActivity, so the
        // title can be set here.
        setTitleText(pageTitle);
        loadContent();

        // Flips the back arrow horizontally in right-to-left locales.
        if (DeviceUtils2.isRtlLocale()) {
            View layToolbar = findViewById(R.id.incToolBarPrinmary);
            ImageView ivNavigationToolbar = layToolbar.findViewById(R.id.ivBackToolbarPrimary);
            ivNavigationToolbar.setRotationY(180.0f);
        }

    }

    public final void loadContent() {
        webView = findViewById(R.id.webView);
        webView.setSaveFromParentEnabled(true);
        TextView textView=findViewById(R.id.textOpensourceLicense);

        // Only a non-empty string that fully matches the web-URL pattern is loaded; pageUrl
        // already carries the culture parameter at this point.
        if (pageUrl != null && !pageUrl.isEmpty() && isValidUrl(pageUrl)) {
            textView.setVisibility(View.GONE);
            webView.setWebViewClient(new PageWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Clears the cache, disk files included, before the load so the page is fetched fresh.
            webView.clearCache(true);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.loadUrl(pageUrl);
        }else {
            // With no usable URL, text is shown only when the caller asked for the license screen
            // and supplied a title; otherwise nothing is loaded.
            if (pageTitle != null && "webViewOpenSourceLicense".equalsIgnoreCase(fromWhere)) {
                InputStream inputStream = null;
                try {
                    inputStream = getAssets().open("OpenSourceLicenseContent.txt");
                    String eulapText = FileUtils.readStreamToString(inputStream);

                    textView.setVisibility(View.VISIBLE);
                    textView.setText(eulapText);
                    textView.setMovementMethod(new ScrollingMovementMethod());
                } catch (IOException e) {
                    if (LoggerFacade.isLoggable(WebViewActivity.class.getSimpleName(),
                            Log.DEBUG)) {
                        LoggerFacade.debug(WebViewActivity.class.getSimpleName(), " Not able to read file");
                    }
                }finally {
                    // Closes the asset stream whether or not reading succeeded; a failure to close
                    // is just printed.
                    if(inputStream!=null)
                    {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    public final void showLoadingDialog() {
        // Creates at most one dialog, and none once the activity is finishing.
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = ProgressAlertDialog.createWithListeners(
                    this,
                    getString(R.string.popup_page_loading_title),
                    getString(R.string.popup_page_processing_text),
                    true, false, null,
                    getString(R.string.popup_processing_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Cancelling the loading dialog closes the whole activity.
                            finish();
                        }
                    });
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (!isFinishing() && loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets the next page start create a new dialog.
            loadingDialog = null;
        }
    }

    public final boolean isValidUrl(String str) {

        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(str);
        // matches() needs the whole string to fit the pattern, not just a part of it.
        return m.matches();
    }


}
