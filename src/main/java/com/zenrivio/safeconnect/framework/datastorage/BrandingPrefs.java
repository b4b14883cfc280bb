/*
 * Stores branding and partner settings (URLs, partner and carrier identifiers, menu visibility
 * flags) through the inherited encrypted preference store under the "pref_branding_policies" name.
 * Setters turn raw string flags into booleans before saving. Getters return an empty string for
 * missing strings and fixed defaults for flags. A single shared instance is built lazily by
 * getInstance, which sets the static context before the constructor reads it.
 */
package com.zenrivio.safeconnect.framework.datastorage;

import android.content.Context;

public class BrandingPrefs extends EncryptedPreferenceStore {
    public static volatile BrandingPrefs instance;
    public static Context context3;
    /**
     * Key names under which each value is stored, not the values themselves.
     */
    public final String eulaUrl = "eula_url";
    public final String supportUrl = "support_url";
    public final String renewUrl = "renew_url";
    public final String showMyAccountEmail = "show_myaccount_email";
    public final String showMyAccountLogout = "show_myaccount_logout";
    public final String partnerName = "partner_name";
    public final String carrierId = "carrier_id";
    public final String affiliateType = "affiliate_type";
    public final String storedUrl = "stored_url";
    public final String showShareApp = "show_share_app";


    /**
     * Passes context3 to the parent, which is null if getInstance has not run yet.
     */
    public BrandingPrefs() {
        super("pref_branding_policies", context3);
    }

    public static BrandingPrefs getInstance(Context appContext) {
        if (context3 == null) {
            context3 = appContext;
        }
        // Double-checked creation: the volatile field lets threads see a finished instance without
        // locking after the first call.
        if (instance == null) {
            synchronized (PolicyPreferenceStore.class) {
                if (instance == null) {
                    instance = new BrandingPrefs();
                }
            }
        }
        return instance;
    }

    public void setCarrierId(String carrierId) {
        this.putString(this.carrierId, carrierId);
    }

    public void setPartnerName(String partnerName) {
        this.putString(this.partnerName, partnerName);
    }

    public void setRenewUrl(String renewUrl) {
        this.putString(this.renewUrl, renewUrl);
    }

    public void setShowMyAccountLogout(String showMyAccountLogout) {
        // Any value other than exactly "0" shows the logout item, and null or empty also shows it:
        // "0" gives false, while "1" or "" gives true.
        boolean showVal = true;
        if (showMyAccountLogout != null && !showMyAccountLogout.isEmpty()) {
            showVal = !showMyAccountLogout.equals("0");
        }
        this.putBoolean(this.showMyAccountLogout, showVal);
    }

    public void setShowMyAccountEmail(String showMyAccountEmail) {
        boolean showVal = true;
        if (showMyAccountEmail != null && !showMyAccountEmail.isEmpty()) {
            showVal = !showMyAccountEmail.equals("0");
        }
        this.putBoolean(this.showMyAccountEmail, showVal);
    }

    public void setShowShareApp(String showShareApp) {
        // The default here is the opposite of the account flags: only exactly "1" enables sharing,
        // so null, "" or "true" all store false.
        boolean showVal = false;
        if (showShareApp != null) {
            showVal = showShareApp.equals("1");
        }
        this.putBoolean(this.showShareApp, showVal);
    }

    public void setSupportUrl(String supportUrl) {
        this.putString(this.supportUrl, supportUrl);
    }

    public void setStoredUrl(String storedUrl) {
        this.putString(this.storedUrl, storedUrl);
    }

    public void setAffiliateType(String affiliateType) {
        this.putString(this.affiliateType, affiliateType);
    }

    public String getAffiliateType() {
        return this.getString(this.affiliateType, "");
    }

    public String getCarrierId() {
        return this.getString(this.carrierId, "");
    }

    public String getEulaUrl() {
        return this.getString(this.eulaUrl, "");
    }

    public String getPartnerName() {
        return this.getString(this.partnerName, "");
    }

    public String getRenewUrl() {
        return this.getString(this.renewUrl, "");
    }

    public boolean isShowShareApp() {
        return this.getBoolean(this.showShareApp, false);
    }

    public boolean isShowMyAccountLogout() {
        // The true default matches the setter's handling of null or empty input, so an unset flag
        // and a blank one both show the item.
        return this.getBoolean(this.showMyAccountLogout, true);
    }

    public boolean isShowMyAccountEmail() {
        return this.getBoolean(this.showMyAccountEmail, true);
    }

    public String getStoredUrl() {
        return this.getString(this.storedUrl, "");
    }

    public String getSupportUrl() {
        return this.getString(this.supportUrl, "");
    }
}
