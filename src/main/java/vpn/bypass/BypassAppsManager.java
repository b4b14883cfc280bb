/*
 * Builds and maintains the set of apps whose traffic bypasses the VPN, kept in
 * PolicyPreferenceStore as JSON strings of BypassApp. The starting list is a bundled raw JSON
 * resource. BypassAppsLoader adds each installed, launchable, non-system app whose store-page
 * genre is "Entertainment", fetched over the network with Jsoup, and records whether every lookup
 * gave a category. BypassAppsRefresher instead merges the bundled entries over the stored ones.
 * Both run as AsyncTasks started from the static entry points with the application context, and
 * both finish by writing the whole set back.
 */
package vpn.bypass;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.network.FileUtils;


import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.R;
import com.zenrivio.safeconnect.framework.bypassvpn.BypassApp;
import com.zenrivio.safeconnect.framework.bypassvpn.BypassAppsHolder;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

public class BypassAppsManager {

    /**
     * Shared with the nested tasks through getTag.
     */
    private static final String TAG = "a";

    /**
     * Starts the loader only when DeviceUtils2 reports a network, because the category lookups
     * need it. Otherwise it only clears the prepared flag and starts no task. AsyncTask.execute
     * must be called from the main thread.
     */
    public static void storeBypassApps(Context ctx) {
        if (DeviceUtils2.isNetworkAvailable(ctx)) {
            // The application context is passed so the background task does not hold on to the
            // caller's context.
            BypassAppsLoader bypassAppLoader = new BypassAppsLoader(ctx.getApplicationContext());
            bypassAppLoader.execute();  // run on a background thread...
        } else {
            PolicyPreferenceStore.getInstance(ctx).setVpnBypassAppsListPrepared(false);
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "StoreAppsToBypassVPN, no network so could not prepare bypass apps list...");
            }
        }
    }

    /**
     * Runs the merge without a network check, because the refresher reads only the bundled
     * resource and the stored preferences.
     */
    public static void refreshBypassAppsOnUpdate(Context ctx) {
        BypassAppsRefresher bypassAppsRefresher = new BypassAppsRefresher(ctx.getApplicationContext());
        bypassAppsRefresher.execute();  // run on a background thread...
    }

    public static String getTag() {
        return TAG;
    }

    public static class BypassAppsRefresher extends AsyncTask<Void, Void, Void> {

        public Context mContext;

        public BypassAppsRefresher(Context ctx) {
            mContext = ctx;
        }

        /**
         * Reads the bundled entries and the stored map, puts each bundled entry in place of a
         * stored one with the same package, then serializes every map value and writes the set
         * back. Returns null; the result type carries nothing.
         */
        @Override
        public Void doInBackground(Void... args) {
            Set<String> bypassAppsJSONList = new HashSet<>();
            Set<String> bypassAppsFromFile = BypassAppsManager.readBypassApps(mContext);

            HashMap<String, BypassApp> bypassAppsMap = BypassAppsManager.fetchBypassAppsMap(mContext);

            if (LoggerFacade.isLoggable(getTag(), Log.DEBUG)) {
                LoggerFacade.debug(getTag(), "APP_UPDATED refreshByPassAppsListOnAppUpdate, bypassAppsFromFile = " +
                        bypassAppsFromFile.toString() + "  bypassAppsMap: " + bypassAppsMap.toString());
            }

            for (String bypassAppJSONString : bypassAppsFromFile) {
                if (!TextUtils.isEmpty(bypassAppJSONString)) {
                    // Parsed directly with a new Gson instance, whereas fetchBypassAppsMap goes
                    // through BypassApp.getBypassAppFromJSON.
                    BypassApp bypassApp = new Gson().fromJson(bypassAppJSONString, BypassApp.class);
                    if (bypassApp != null) {

                        if (LoggerFacade.isLoggable(getTag(), Log.DEBUG)) {
                            LoggerFacade.debug(getTag(), "APP_UPDATED refreshByPassAppsListOnAppUpdate bypassAppPackageName: " +
                                    bypassApp.getPackageName());
                        }

                        // Only packages already stored are replaced. Example: stored {a, b} and
                        // bundled {a', c} give {a', b}. The bundled copy a' replaces a, b is kept,
                        // and c is not added because it was never stored.
                        if (bypassAppsMap.containsKey(bypassApp.getPackageName())) {
                            // replace the BypassApp object in the map with the object from file.
                            bypassAppsMap.replace(bypassApp.getPackageName(), bypassApp);

                            if (LoggerFacade.isLoggable(getTag(), Log.DEBUG)) {
                                LoggerFacade.debug(getTag(), "APP_UPDATED refreshByPassAppsListOnAppUpdate " + bypassApp.toString());
                            }
                        }
                    }
                }
            }

            // Serializing from the map means each stored package appears once, even if the stored
            // set held two entries for it.
            for (BypassApp bypassApp : bypassAppsMap.values()) {
                bypassAppsJSONList.add(bypassApp.getJSONObjectString());
            }

            PolicyPreferenceStore.getInstance(mContext).setVpnBypassApps(bypassAppsJSONList);
            if (LoggerFacade.isLoggable(getTag(), Log.DEBUG)) {
                LoggerFacade.debug(getTag(), "APP_UPDATED refreshByPassAppsListOnAppUpdate" +
                        "bypassAppsJSONList:  " + bypassAppsJSONList.toString());
            }

            return null;
        }
    }

    public static class BypassAppsLoader extends AsyncTask<Void, Void, List<ApplicationInfo>> {

        public Context mContext;

        public BypassAppsLoader(Context ctx) {
            mContext = ctx;
        }

        /**
         * Scans the installed apps and writes the bundled entries together with any Entertainment
         * apps found. It sets the prepared flag true only if no category lookup returned null.
         * Returns null.
         */
        @Override
        public List<ApplicationInfo> doInBackground(Void... args) {

            // Stays true unless a category lookup returns null. With no installed apps, or none
            // that qualify, the list is still marked prepared.
            boolean isAllBypassAppsCategoryFound = true;

            // Starts from the bundled entries, not the stored set, so the set written at the end
            // is the bundled apps plus the Entertainment apps found in this run.
            Set<String> bypassAppsJSONList = readBypassApps(mContext);
            // Package names of the bundled apps, so those apps are not looked up again.
            Set<String> packageNames = getPackageNames(bypassAppsJSONList);

            PackageManager packageManager = mContext.getPackageManager();
            List<ApplicationInfo> appList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo appInfo : appList) {
                try {
                    // Apps with no launcher intent are skipped silently. System apps and
                    // already-listed packages are skipped before any network request is made.
                    if (packageManager.getLaunchIntentForPackage(appInfo.packageName) != null) {
                        // only apps that can be launched
                        if (DeviceUtils2.isSystemApp(appInfo)) {
                            LoggerFacade.debug(getTag(), appInfo.packageName +
                                    " is a System app, skip...");
                            continue;
                        }

                        // If the app is already in the bypass apps list, continue.
                        if (packageNames.contains(appInfo.packageName)) {
                            continue;
                        }

                        // Makes one network request for each candidate app, one after another, so
                        // the scan takes longer the more apps are installed.
                        String appCategory = fetchAppCategory(mContext, appInfo.packageName);
                        if (LoggerFacade.isLoggable(getTag(), Log.DEBUG)) {
                            LoggerFacade.debug(getTag(), appInfo.packageName + " belongs to category " + appCategory);
                        }

                        if (appCategory != null) {
                            // The match ignores case, so "entertainment" also qualifies. The
                            // "NotFound" value returned for a 404 is non-null and does not match,
                            // so such apps are skipped without stopping the scan.
                            if (appCategory.equalsIgnoreCase("Entertainment")) {
                                if (LoggerFacade.isLoggable(getTag(), Log.DEBUG)) {
                                    LoggerFacade.debug(getTag(), "adding the app " + appInfo.packageName +
                                            " to bypass apps list as it belongs to Entertainment...");
                                }

                                // add the bypass app to the list.
                                BypassApp bypassApp = new BypassApp(appInfo.packageName, true, false);
                                // The set drops an entry whose JSON string is identical to one
                                // already present.
                                bypassAppsJSONList.add(bypassApp.getJSONObjectString());
                            }
                        } else {
                            // could not fetch the category of the App. It is possible that the network is not available.
                            // break out of the loop and save the preference...

                            isAllBypassAppsCategoryFound = false;
                            // A null category ends the whole scan. The flag is cleared here, apps
                            // not yet visited are never examined, and the entries gathered so far
                            // are still written below.
                            PolicyPreferenceStore.getInstance(mContext).setVpnBypassAppsListPrepared(false);
                            if (LoggerFacade.isLoggable(getTag(), Log.DEBUG)) {
                                LoggerFacade.debug(getTag(), "StoreAppsToBypass bg, no network so could not prepare bypass apps list...");
                            }

                            break;
                        }
                    }
                } catch (Exception e) {
                    // A failure on one app is logged and the loop moves on to the next.
                    // fetchAppCategory catches its own errors, so this catch covers the other
                    // calls in the body.
                    LoggerFacade.error(getTag(), "error in loading apps " + e.getMessage());
                }
            }

            //If we could get the category of all the Apps of the user.
            if (isAllBypassAppsCategoryFound) {
                // Reached only after a scan with no null category. After a partial scan the flag
                // stays false, as set in the branch above.
                PolicyPreferenceStore.getInstance(mContext).setVpnBypassAppsListPrepared(true);
                if (LoggerFacade.isLoggable(getTag(), Log.DEBUG)) {
                    LoggerFacade.debug(getTag(), "StoreAppsToBypass bg, bypass apps list prepared...");
                }
            }

            // Written in both outcomes, so even a partial scan stores the bundled apps plus those
            // found before the break.
            PolicyPreferenceStore.getInstance(mContext).setVpnBypassApps(bypassAppsJSONList);
            return null;
        }
    }

    /**
     * Turns the stored JSON set into a map keyed by package name. A null stored set gives an empty
     * map, and entries that getBypassAppFromJSON returns as null are dropped. If two entries share
     * a package, the one iterated last wins, and HashSet iteration order is unspecified.
     */
    public static HashMap<String, BypassApp> fetchBypassAppsMap(Context ctx) {
        Set<String> bypassAppsJSONList = PolicyPreferenceStore.getInstance(ctx).getVpnBypassApps();
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "fetchBypassApps, bypassAppsJSONList = " + bypassAppsJSONList);
        }

        HashMap<String, BypassApp> bypassAppsMap = new HashMap<>();

        if (bypassAppsJSONList != null) {
            for (String bypassAppJSONString : bypassAppsJSONList) {
                BypassApp bypassApp = BypassApp.getBypassAppFromJSON(bypassAppJSONString);
                if (bypassApp != null) {
                    bypassAppsMap.put(bypassApp.getPackageName(), bypassApp);
                }
            }
        }
        return bypassAppsMap;
    }

    /**
     * Returns the bundled resource entries, not the stored preferences. Each call builds a new
     * set, so callers may add to it.
     */
    public static Set<String> readBypassApps(Context ctx) {
        return parseBypassAppsJson(ctx);
    }

    /**
     * Entries that do not parse to a BypassApp are skipped, and duplicate packages collapse into
     * one name.
     */
    private static Set<String> getPackageNames(Set<String> bypassAppsJSONList) {
        Set<String> packageNames = new HashSet<>();

        for (String jsonString : bypassAppsJSONList) {
            BypassApp bypassApp = BypassApp.getBypassAppFromJSON(jsonString);
            if (bypassApp != null) {
                packageNames.add(bypassApp.getPackageName());
            }
        }

        return packageNames;
    }

    /**
     * Reads R.raw.vpn_bypass_apps into a string, parses it with Gson as a BypassAppsHolder, and
     * re-serializes its apps one by one. Any exception is logged and the entries collected up to
     * that point are returned, so a missing or malformed resource yields an empty or partial set
     * instead of an error.
     */
    private static Set<String> parseBypassAppsJson(Context ctx) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "parseAndStoreBypassAppsJSON called... ");
        }
        Set<String> bypassAppsJSONList = new HashSet<>();

        InputStream inputStream = null;
        try {
            inputStream = ctx.getResources().openRawResource(R.raw.vpn_bypass_apps);
            String bypassAppsJSONString = FileUtils.readStreamToString(inputStream);

            BypassAppsHolder bypassAppsHolder = (new Gson()).fromJson(bypassAppsJSONString, BypassAppsHolder.class);

            if (null != bypassAppsHolder) {
                BypassApp[] bypassApps = bypassAppsHolder.getApps();
                if (null != bypassApps) {
                    for (BypassApp bypassApp : bypassApps) {
                        if (LoggerFacade.isLoggable("AP", Log.DEBUG)) {
                            LoggerFacade.debug("AP", "Bypass App: " + bypassApp.getJSONObjectString());
                        }
                        bypassAppsJSONList.add(bypassApp.getJSONObjectString());
                    }
                }
            }
        } catch (Exception e) {
            LoggerFacade.error(TAG, "Error in reading the configuration file... " + e.getMessage());
        } finally {
            // Closed in finally, so the stream is released whether parsing succeeded or threw. A
            // failure to close is only logged.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LoggerFacade.error(TAG, "Error in closing stream " + e.getMessage());
                }
            }
        }

        return bypassAppsJSONList;
    }

    /**
     * Reads the genre link text from the app's store page, at the address build_config names
     * (APP_STORE_URL). Returns "NotFound" on HTTP 404 and null on any other failure, including a
     * page with no genre link, where first() yields null and the resulting exception is caught.
     */
    public static String fetchAppCategory(Context ctx, String packageName) {
        // The URL is the stored store address, then "?id=", then the package name, with no
        // encoding. The chain returns the text of the first anchor whose itemprop is genre.
        try {
            return Jsoup
                    .connect(PolicyPreferenceStore.getInstance(ctx).getAppStoreUrl() + "?id=" + packageName)
                    .get()
                    .select("a[itemprop=genre]")
                    .first()
                    .text();
        } catch (HttpStatusException e) {
            LoggerFacade.error(TAG, "error in fetching the app, status code =  " +
                    e.getStatusCode() + ", error = " + e.getMessage());
            // Only a 404 maps to "NotFound". Other HTTP statuses fall through to null, as network
            // errors do, and a null result makes the loader stop its scan.
            if (e.getStatusCode() == 404) return "NotFound";
        } catch (Exception e) {
            LoggerFacade.error(TAG, "error in fetching the app category, error = " + e.getMessage());
        }
        return null;
    }
}
