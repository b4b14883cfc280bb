/*
 * Loads the app's build-time configuration into the policy preference store and decides whether
 * the what's-new page must be shown after an install or upgrade. getInstance creates the single
 * instance under the class lock, keeps the application context and calls loadConfig. If creation
 * or loading throws, the instance is dropped, so a later call retries. loadConfig first compares
 * the stored app version with the running one and may return early. Otherwise it records the
 * running version and reads the raw build_config resource line by line, mapping each key to a
 * Configuration constant and a PolicyPreferenceStore setter.
 */
package com.zenrivio.safeconnect.framework.datastorage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenrivio.safeconnect.framework.R;
import com.zenrivio.safeconnect.framework.utils.VersionInfo;

import app.logging.LoggerFacade;
import app.network.DeviceUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * This class loads and keeps the configuration information for the app.
 * 
 * 
 */
public class ConfigManager {
    /**
     * Tag checked with isLoggable before most debug messages, so those strings are built only when
     * debug logging is enabled for it.
     */
    private static final String TAG = "ConfigManager";
    private Context context;
    /**
     * Single shared instance, created lazily in getInstance and set back to null when creation
     * throws.
     */
    private static ConfigManager instance = null;

    /**
     * Private so that instances come only from getInstance, which fills in the context before
     * loading.
     */
    private ConfigManager() {
        super();
    }

    /**
     * @param context Application context.
     * @return ConfigManager instance
     */
    public synchronized static ConfigManager getInstance(Context context) {

        // Any exception, including one thrown while loading the config or by a null context, is
        // logged and makes the result null. Callers must handle a null return, and the next call
        // attempts the whole creation again.
        try {
            if (instance == null) {
                instance = new ConfigManager();
                // The context is stored before loadConfig runs, and the application context is
                // kept so the long-lived singleton does not hold on to a shorter-lived one.
                instance.context = context.getApplicationContext();
                instance.loadConfig(context);
            } else if (instance.context == null) {
                instance.context = context.getApplicationContext();
            }
        } catch (Exception e) {
            LoggerFacade.debug("ConfigManager", "Exception ", e);
            instance = null;
        }

        return instance;
    }

    /**
     * Keys accepted in the build_config file; a line is applied only when its first token matches
     * a constant name exactly, because the lookup uses Enum.valueOf, which is case-sensitive.
     */
    public enum Configuration {

        PRODUCT_AFF_ID(ConfigValue.Type.INTEGER, "0", true), PRODUCT_PKG_ID(ConfigValue.Type.INTEGER, "558", true), SHOW_VPN_COUNTRY_LIST(
                ConfigValue.Type.BOOLEAN, "true", true), ALLOW_VPN_OVER_LTA(ConfigValue.Type.BOOLEAN, "true", true), SHOW_NOTIFICATIONS(
                ConfigValue.Type.BOOLEAN, "false", true), REGISTRATION_BASE_URL(ConfigValue.Type.STRING,
                "https://registration.example/", true), REGISTRATION_API_SECRET(ConfigValue.Type.STRING, "", true), REGISTRATION_API_SALT(
                ConfigValue.Type.STRING, "", true), PRODUCT_BACKEND_BASE_URL(ConfigValue.Type.STRING,
                "https://backend.example/", true), PRODUCT_BACKEND_API_SECRET(ConfigValue.Type.STRING, "", true), PRODUCT_BACKEND_API_SALT(
                ConfigValue.Type.STRING, "", true), FEEDBACK_URL(ConfigValue.Type.STRING,
                "https://feedback.example/feedbackportal/api/v1/user/feedback", true), HELP_URL(
                ConfigValue.Type.STRING, "http://help.example/#!/help", true), CSP_APP_ID(
                ConfigValue.Type.STRING, "YOUR_CSP_APP_ID", true), PROVISIONING_ID(
                ConfigValue.Type.STRING, "", true), SHOW_FORCE_UPGRADE(ConfigValue.Type.BOOLEAN, "true", true), OPTIONAL_UPGRADE_INVITE(
                ConfigValue.Type.INTEGER, "2", true), COUNTRY_LIST(
                ConfigValue.Type.STRING,
                "[\"br\", \"ca\", \"ch\", \"cz\", \"de\", \"dk\", \"es\", \"fr\", \"gb\", \"hk\", \"id\", \"ie\", \"in\", \"it\", \"jp\", \"no\", \"ru\", \"sg\", \"ua\", \"us\", \"ar\", \"co\", \"pe\", \"cl\"]",true),

        TS_LOGGING_ENABLED(ConfigValue.Type.BOOLEAN, "true", true), TS_LOGGING_ENABLE_CLICKS(ConfigValue.Type.INTEGER, "7", true),

        TS_LOGGING_CLICKS_TIMESPAN(ConfigValue.Type.LONG, "10", true), TS_LOGGING_DURATION(ConfigValue.Type.LONG,
                "60", true), DELETE_ACCOUNT_URL(ConfigValue.Type.STRING, "", true), DELETE_ACCOUNT_API_KEY(ConfigValue.Type.STRING, "", true), AD_TRACKER_BASE_URL(ConfigValue.Type.STRING, "", true), APP_STORE_URL(ConfigValue.Type.STRING, "", true);

        ConfigValue.Type type;
        String defValue;
        boolean defaultMethodSupported;

        /**
         * Stores the arguments in order: t is the ConfigValue type, d the default value as text
         * and s the flag.
         */
        Configuration(ConfigValue.Type t, String d, boolean s) {
            type = t;
            defValue = d;
            defaultMethodSupported = s;
        }
    }

    /**
     * Runs from getInstance only when the singleton is first created. It reads the stored version
     * name from AppConfigPreferenceStore and the running one through DeviceUtils2, then sets the
     * what's-new flag before parsing the file.
     */
    private void loadConfig(Context context) {
        PolicyPreferenceStore settings = PolicyPreferenceStore.getInstance(context);
        // Check if the new version is same as the old version
        String oldAppVersion = AppConfigPreferenceStore.getInstance(context).getVersionName();
        String curAppVersion = DeviceUtils2.getAppVersionName(context);

        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "loadConfig, old version = " + oldAppVersion);
            LoggerFacade.debug(TAG, "loadConfig, cur version = " + curAppVersion);
        }

        // A non-empty stored version means the app has run before, so both versions are parsed
        // into VersionInfo objects and compared.
        if (!TextUtils.isEmpty(oldAppVersion)) {
            VersionInfo oldVerObj = new VersionInfo(oldAppVersion);
            VersionInfo curVerObj = new VersionInfo(curAppVersion);
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "upgrade, old version obj = " + oldVerObj.toString());
                LoggerFacade.debug(TAG, "upgrade, cur version obj = " + curVerObj.toString());
            }

            // When compareTo gives zero or less, the method returns here, so neither the stored
            // version nor any setting from build_config is touched on this launch.
            if (oldVerObj.compareTo(curVerObj) <= 0) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "upgrade, same app version, return... ");
                }
                return;
            }

            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "upgrade, new app version, set new version and load config... ");
            }

            // For a launch that gets this far, compareMajorTo decides the flag: a positive result
            // clears what's-new acceptance so the page shows, and any other result marks it
            // accepted.
            if (oldVerObj.compareMajorTo(curVerObj) > 0) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "upgrade, new app version, show whats new... ");
                }
                // whats new needs to be shown
                settings.setWhatsNewPageAccepted(false);

            } else {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "upgrade, new app version, but do not show the whats new... ");
                }
                settings.setWhatsNewPageAccepted(true);
            }
        } else if (DeviceUtils2.isFirstInstall(context)) {
            // No stored version and a first install: what's-new is marked accepted. The else
            // branch below covers the case with no stored version that is not a first install, and
            // it clears the flag instead.
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "upgrade, fresh install, set new version and load config... ");
            }
            settings.setWhatsNewPageAccepted(true); // do not show the whats new info

        } else {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "upgrade, from white labeled app, set new version and load config, show whats new ");
            }
            settings.setWhatsNewPageAccepted(false);
        }

        // Recorded before the file is parsed, so the new version is stored even if reading
        // build_config below fails part way.
        AppConfigPreferenceStore.getInstance(context).setVersionName(curAppVersion);

        // read the build config file and store the values

        InputStream inputStream = context.getResources().openRawResource(R.raw.build_config);
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader inputBuffer = new BufferedReader(new InputStreamReader(inputStream));

        try {
            String inputLine;
            while ((inputLine = inputBuffer.readLine()) != null) {
                // Empty lines and lines starting with '#' are treated as comments and skipped.
                if (inputLine.length() > 0 && inputLine.charAt(0) != '#') {
                                        
                    // StringTokenizer treats a run of '?' as one separator and returns no empty
                    // tokens, so a line with an empty field such as NAME??value yields two tokens
                    // and is ignored.
                    StringTokenizer tk = new StringTokenizer(inputLine, "?");
                                        
                    // Format is key?type?value. The middle type token is read and discarded, and
                    // tokens after the third are ignored, so a value containing '?' keeps only the
                    // text before it. Example: OPTIONAL_UPGRADE_INVITE?INTEGER?3 gives name
                    // OPTIONAL_UPGRADE_INVITE and value 3, which reaches
                    // setOptionalUpgradeInvite(3).
                    if (tk.countTokens() >= 3) { // 3 tokens for inputLine being considered
                                                 // parsable.
                        String name = tk.nextToken(); // key
                                                
                        tk.nextToken(); // type
                        String value = tk.nextToken(); // value
                                                
                        // Each line has its own try. An unknown key (valueOf throws
                        // IllegalArgumentException) or a bad number (NumberFormatException from
                        // the parse calls) skips only that line, and the loop continues.
                        try {
                            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                LoggerFacade.debug(TAG, "config name = " + name);
                            }
                            Configuration config = Configuration.valueOf(name);
                                                        
                            // The affiliate id in the file is never applied; the value already in
                            // the preference store is kept.
                            if (config.equals(Configuration.PRODUCT_AFF_ID)) {
                                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(TAG, "ignore affID from config , keep the affId = " + settings.getMscAffId());
                                }
                                continue;
                            } else if (config.equals(Configuration.PRODUCT_PKG_ID)) {

                                // check if there is no pkgid specified . Use from config file then.
                                if (settings.getMscPkgId() == 0) { // default pkgId is not set
                                    // Reached only when the stored pkgId is 0, so a non-zero
                                    // stored value is kept in place of the file's.
                                    settings.setMscPkgId(Integer.parseInt(value));
                                }
                                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(TAG, "ignore pkgId from config , keep the pkgId = " + settings.getMscPkgId());
                                }
                                continue;
                            } else if (config.equals(Configuration.SHOW_VPN_COUNTRY_LIST)) {
                                // Boolean.parseBoolean returns true only for "true" in any letter
                                // case; any other text stores false.
                                settings.setShowVpnCountries(Boolean.parseBoolean(value));
                            } else if (config.equals(Configuration.ALLOW_VPN_OVER_LTA)) {
                                settings.setAllowVpnOverLta(Boolean.parseBoolean(value));
                            } else if (config.equals(Configuration.SHOW_NOTIFICATIONS)) {
                                settings.setShowNotifications(Boolean.parseBoolean(value));
                            } else if (config.equals(Configuration.REGISTRATION_BASE_URL)) {
                                settings.setRegistrationBaseUrl(value);
                            } else if (config.equals(Configuration.REGISTRATION_API_SECRET)) {
                                settings.setMscRegApiSecret(value);
                            } else if (config.equals(Configuration.REGISTRATION_API_SALT)) {
                                settings.setMscRegApiSalt(value);
                            } else if (config.equals(Configuration.PRODUCT_BACKEND_BASE_URL)) {
                                settings.setProductBackendBaseUrl(value);
                            } else if (config.equals(Configuration.PRODUCT_BACKEND_API_SECRET)) {
                                settings.setMscProdApiSecret(value);
                            } else if (config.equals(Configuration.PRODUCT_BACKEND_API_SALT)) {
                                settings.setMscProdApiSalt(value);
                            }
                            else if (config.equals(Configuration.FEEDBACK_URL)) {
                                settings.setFeedbackUrl(value);
                            } else if (config.equals(Configuration.HELP_URL)) {
                                settings.setHelpUrl(value);
                            } else if (config.equals(Configuration.CSP_APP_ID)) {
                                settings.setCspAppId(value);
                            } else if (config.equals(Configuration.SHOW_FORCE_UPGRADE)) {
                                settings.setForceUpgradeEnabled(Boolean.parseBoolean(value));
                            } else if (config.equals(Configuration.OPTIONAL_UPGRADE_INVITE)) {
                                settings.setOptionalUpgradeInvite(Integer.parseInt(value));
                            }

                            else if (config.equals(Configuration.COUNTRY_LIST)) {
                                // Stored as the raw text from the file; it is not parsed here.
                                settings.setCountryList(value);
                            }

                            else if (config.equals(Configuration.TS_LOGGING_ENABLED)) {
                                settings.setTsLoggingEnabled(Boolean.parseBoolean(value));
                            } else if (config.equals(Configuration.TS_LOGGING_ENABLE_CLICKS)) {
                                settings.setTsLoggingEnableClicks(Integer.parseInt(value));
                            } else if (config.equals(Configuration.TS_LOGGING_CLICKS_TIMESPAN)) {
                                // Long.parseLong throws for text outside the long range, and the
                                // handler below then skips the line.
                                settings.setTsLoggingClicksTimespan(Long.parseLong(value));
                            } else if (config.equals(Configuration.TS_LOGGING_DURATION)) {
                                settings.setTsLoggingDuration(Long.parseLong(value));
                            } else if (config.equals(Configuration.DELETE_ACCOUNT_URL)) {
                                settings.setDeleteAccountUrl(value);
                            } else if (config.equals(Configuration.DELETE_ACCOUNT_API_KEY)) {
                                settings.setDeleteAccountApiKey(value);
                            } else if (config.equals(Configuration.AD_TRACKER_BASE_URL)) {
                                // The AD_TRACKER_BASE_URL key is stored through
                                // setFenriVexBaseUrl.
                                settings.setFenriVexBaseUrl(value);
                            } else if (config.equals(Configuration.APP_STORE_URL)) {
                                // A PROVISIONING_ID line passes valueOf but matches no branch, so
                                // nothing is stored for it.
                                settings.setAppStoreUrl(value);
                            }

                        } catch (Exception ex) {
                            LoggerFacade.debug(TAG, "Exception in adding config file values", ex);
                        }
                                                
                    }
                                        
                }
            }
        } catch (IOException e) {
            // An IOException from readLine ends the reading. Settings already applied from earlier
            // lines stay stored.
            LoggerFacade.debug(TAG, "", e);
        } finally {
            try {
                // Both are closed in finally, whether parsing finished or stopped on an
                // IOException. A failure while closing is only logged.
                inputStream.close();
                inputBuffer.close();
            } catch (IOException e) {
                LoggerFacade.debug(TAG, "", e);
            }
        }
    }

}
