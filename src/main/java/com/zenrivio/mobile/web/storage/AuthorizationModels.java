/*
 * Gathers device and app identifiers into a ChallengeContext and provides a helper for a UTC
 * timestamp. The constructor fills every field once: device id, secure ANDROID_ID, OS name
 * property, SDK level, app label and version name, the current UTC time from utcTimestamp, and an
 * empty idur. Getters return an empty string for null fields. toString joins most fields in a
 * fixed order with no separators.
 */
package com.zenrivio.mobile.web.storage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.logging.LoggerFacade;

import app.network.DeviceUtils2;

public class AuthorizationModels 
{
	public static class ChallengeContext {
		private static final String TAG = ChallengeContext.class.getName();
	
		public String idH = null;
		public String idS = null;
		public String idoN = null;
		public String idoV = null;
		public String idaN = null;
		public String idaV = null;
		public String idT = null;
		public String idur = null;
		
		/**
		 * getPackageInfo is the only call in the try block that can throw NameNotFoundException,
		 * and it runs after loadLabel. On failure idaN is therefore already set, while idaV stays
		 * null and reads back as an empty string.
		 */
		public ChallengeContext(android.content.Context androidContext) {
			idH = DeviceUtils2.getDeviceId(androidContext);
			idS = Settings.Secure.getString(androidContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
			idoN = System.getProperty("os.name");
			idoV = String.valueOf(android.os.Build.VERSION.SDK_INT);
			try {
				ApplicationInfo applicationInfo = androidContext.getApplicationInfo();
				PackageManager packageManager = androidContext.getPackageManager();
				idaN = (String)applicationInfo.loadLabel(packageManager);
				PackageInfo packageInfo = androidContext.getPackageManager().getPackageInfo(androidContext.getPackageName(), 0);
				idaV = packageInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				LoggerFacade.error(TAG, "NameNotFoundException " + e);				
			}
			idT = AuthorizationModels.utcTimestamp();
			idur = ""; // the client always leaves this empty
		}
		
		public String getIdH() {
			return idH == null ? "" : idH;
		}

		public String getIdS() {
			return idS == null ? "" : idS;
		}

		public String getIdT() {
			return idT == null ? "" : idT;
		}

		public String getIdaN() {
			return idaN == null ? "" : idaN;
		}

		public String getIdaV() {
			return idaV == null ? "" : idaV;
		}

		public String getIdoN() {
			return idoN == null ? "" : idoN;
		}

		public String getIdoV() {
			return idoV == null ? "" : idoV;
		}

		public String getIdur() {
			return idur == null ? "" : idur;
		}

		public void setIdH(String idH) {
			this.idH = idH;
		}

		public void setIdS(String idS) {
			this.idS = idS;
		}

		public void setIdT(String idT) {
			this.idT = idT;
		}

		public void setIdaN(String idaN) {
			this.idaN = idaN;
		}

		public void setIdaV(String idaV) {
			this.idaV = idaV;
		}

		public void setIdoN(String idoN) {
			this.idoN = idoN;
		}

		public void setIdoV(String idoV) {
			this.idoV = idoV;
		}

		/**
		 * Sets the idur field, the one that getIdur reads.
		 */
		public void setIdsi(String idur) {
			this.idur = idur;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("");
			sb.append(getIdaV());
			sb.append(getIdoN());
			sb.append(getIdS());
			sb.append(getIdoV());
			sb.append(getIdaN());
			sb.append(getIdT());
			sb.append(getIdH());
			return sb.toString();
		}
	}
	
    /**
     * Formats the current instant as yyyy-MM-dd HH:mm:ss in UTC with US-locale digits. It creates
     * a new SimpleDateFormat on each call, so no formatter is shared between threads. Both format
     * calls use the same Date, so the logged text equals the returned one.
     */
    public static String utcTimestamp() {
        Date date = new Date();
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug("date", date.toString());
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug("date", "utc time" + dateFormat.format(date));
        }
        return dateFormat.format(date);
    }
    /**
     * This uses getSimpleName, while ChallengeContext's own TAG uses getName. utcTimestamp uses
     * this outer TAG.
     */
    private static final String TAG = AuthorizationModels.class.getSimpleName();
}
