/*
 * Shows the last 24 hours of Wi-Fi security log entries as a list, with counts of distinct
 * protected and unprotected network names and the amount of VPN-protected data. onCreate, and each
 * resume after a pause, starts FetchTorneVexTask. That task reads entries from WifiLogRepository
 * on a background thread, folds short or repeated spans into fewer rows, counts names and reverses
 * the list. Its onPostExecute then refreshes the counters and refills logEntries, the list shared
 * with the adapter, on the main thread. The adapter also gets settingsClickListener, which leads
 * the user to grant location permission or turn location on.
 */
package com.zenrivio.safeconnectui.home.torneVex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.VpnPrimaryDialogFragment;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.network.PermissionUtils;
import app.tornevex.WifiSecurityLogItem;
import app.tornevex.WifiSecurityLogsAdapter;
import compat.PermissionRequester;
import app.database.WifiLogRepository;
import dialog.LocationInfoDialog;
import util.StickyNotificationUtils;
import fonts.FontUtils;
import listeners.DialogActionListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.zenrivio.baseuiframework.activityManager.BaseActivity;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WifiSecurityLogsActivity extends BaseActivity {

    private static final String TAG = "WifiSecurityLogsActivity";
    public TextView noActivitiesView;
    public RecyclerView logsList;
    /**
     * Backing list shared with logAdapter. It is cleared and refilled in place so the adapter
     * keeps seeing the same instance.
     */
    public ArrayList<WifiSecurityLogItem> logEntries;
    public WifiSecurityLogsAdapter logAdapter;
    public boolean rtlLayout;
    public TextView protectedCountView;
    public TextView unprotectedCountView;
    public TextView dataProtectedCountView;
    /**
     * Distinct SSID counts written by doInBackground and shown by refreshCounts. They stay 0 until
     * the first fetch finishes.
     */
    public int protectedCount = 0;
    public int unprotectedCount = 0;
    /**
     * Set in onPause so that onResume refetches only when coming back, not on the first resume
     * after onCreate.
     */
    public boolean paused;
    /**
     * Request code passed with the location permission request.
     */
    public final int mPermissionRequestCode = 99;
    /**
     * Request code used both for the system location settings screen and for the Play services
     * resolution prompt.
     */
    public final int mLocationSettingsRequestCode = 1021;

    /**
     * Must run after setContentView, because it looks up views by id. It also assigns the count
     * views that refreshCounts later writes to.
     */
    private void initStatusViews() {
        TextView network_activity_title = findViewById(R.id.tvNetworkActivityTitle);
        network_activity_title.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        network_activity_title.setText(getString(R.string.network_activity_last_24_hrs, 24));

        TextView tvProtected = findViewById(R.id.tvProtected);
        tvProtected.setTypeface(FontUtils.getTypeface(this));

        protectedCountView = findViewById(R.id.tvProtectedCount);
        protectedCountView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        TextView tvUnProtected = findViewById(R.id.tvUnProtected);
        tvUnProtected.setTypeface(FontUtils.getTypeface(this));

        unprotectedCountView = findViewById(R.id.tvUnProtectedCount);
        unprotectedCountView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        TextView tvDataProtected = findViewById(R.id.tvDataProtected);
        tvDataProtected.setTypeface(FontUtils.getTypeface(this));

        dataProtectedCountView = findViewById(R.id.tvDataProtectedCount);
        dataProtectedCountView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        // For non-premium users the shown value is capped at 250.0. For example, a stored 312.4
        // displays as 250, while 120.6 is rounded by Math.round to 121.
        double dataConsumed = PolicyPreferenceStore.getInstance(this).getVpnDataProtected();

        if(!StickyNotificationUtils.isPremium(this) && dataConsumed >= 250.0)
            dataConsumed = 250.0;

        // Reads rtlLayout, which is why onCreate sets it before calling this method.
        // formatDataSize receives its negation.
        dataProtectedCountView.setText(StickyNotificationUtils.formatDataSize(Math.round(dataConsumed), !rtlLayout, this));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts before the layout is set. onPostExecute is delivered on the main thread
        // only after onCreate returns, by which point initStatusViews and initLogsList have
        // created the views it uses.
        FetchTorneVexTask task = new FetchTorneVexTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        setContentView(R.layout.activity_wifi_security_logs);
        setTitleText(getString(R.string.wifi_security_log));
        rtlLayout = DeviceUtils2.isRtlLocale();
        paused = false;
        initStatusViews();
        initLogsList();
        // In right-to-left locales the toolbar back arrow is mirrored by rotating it 180 degrees
        // around the Y axis.
        if(rtlLayout){
            View toolbarPrimary = findViewById(R.id.incPrimaryToolBar);
            View backBtn = toolbarPrimary.findViewById(com.zenrivio.baseuiframework.R.id.ivBackToolbarPrimary);
            backBtn.setRotationY(180);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The first resume is skipped because onCreate already started a fetch. Later resumes
        // reload, so the 24-hour window moves forward.
        if(paused){
            paused = false;
            (new FetchTorneVexTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final void initLogsList() {
        noActivitiesView = findViewById(R.id.tvNoNetworkActivities);
        noActivitiesView.setTypeface(FontUtils.getTypeface(this));
        logsList = findViewById(R.id.rvWifiSecurityLogs);
        logsList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        logsList.setLayoutManager(layoutManager);
        logsList.setNestedScrollingEnabled(false);
        // The adapter is built on this same instance. onPostExecute mutates it and then notifies
        // the adapter.
        logEntries = new ArrayList<>();
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
            LoggerFacade.debug(TAG, "initWifiSecurityLogsList size: " + logEntries.size());
        logAdapter = new WifiSecurityLogsAdapter(this, logEntries, settingsClickListener);
        logsList.setAdapter(logAdapter);
    }

    /**
     * Appends the same last item a second time, so the list ends up one longer than the merged
     * result. It throws on an empty list, which is why onPostExecute calls it only when the size
     * is above zero.
     */
    public final void duplicateLastEntry() {
        WifiSecurityLogItem wifiSecurityLogItem = logEntries.get(logEntries.size() - 1);
        logEntries.add(wifiSecurityLogItem);
    }

    /**
     * Loads and merges log entries off the main thread. The name sets belong to each task
     * instance, so every run counts from empty sets.
     */
    public class FetchTorneVexTask extends AsyncTask<Void, Void, ArrayList<WifiSecurityLogItem>> {

        public Set<String> protectedNames = new HashSet<String>();
        public Set<String> unprotectedNames = new HashSet<String>();

        @Override
        public ArrayList<WifiSecurityLogItem> doInBackground(Void... voids) {
            // 24 hours in milliseconds
            long last24HrTimeStamp = System.currentTimeMillis() - 86400000L;
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                LoggerFacade.debug(TAG, "FetchAndMergerTorneVex last24HrTimeStamp:  " + StickyNotificationUtils.formatDate(last24HrTimeStamp, "hh:mm aa"));

            WifiLogRepository wifiLogRepo = WifiLogRepository.getInstance(getApplicationContext());

            // Reads entries newer than the cutoff. If the result is null or empty, merging is
            // skipped and an empty list is returned, which leads to the no-activity message.
            ArrayList<WifiSecurityLogItem> torneVex = wifiLogRepo.getLogsSince(last24HrTimeStamp);
            ArrayList<WifiSecurityLogItem> mergedLogs = new ArrayList<>();

            if(torneVex!= null && torneVex.size() >0){
                // The first entry seeds mergedLogs. Each later entry is either folded into the
                // last merged row (by moving its end time or copying its flags) or appended as a
                // new row.
                mergedLogs.add(torneVex.get(0));
                for (int i = 1; i < torneVex.size(); ++i) {
                    WifiSecurityLogItem logItem = torneVex.get(i);
                    WifiSecurityLogItem lastItem = mergedLogs.get(mergedLogs.size() - 1);
                    // The entry is absorbed into the last row if neither it nor the last row is
                    // connected. It is also absorbed if it is a finished, disconnected span
                    // shorter than 10 seconds. For example, a disconnect from 1000 to 7000 ms (6
                    // s) after a connected row just stretches that row's end to 7000.
                    if(!(logItem.isConnected()||lastItem.isConnected()) || ((logItem.getEndTime() != -1 && !logItem.isConnected()) && ((logItem.getEndTime() - logItem.getStartTime()) < 10000L))){
                        lastItem.setEndTime(logItem.getEndTime());
                    }
                    else if (logItem.getSsidName().equals(lastItem.getSsidName())
                                && logItem.isConnected() == lastItem.isConnected()
                                && logItem.isProtected() == lastItem.isProtected()
                                && logItem.isTrusted() == lastItem.isTrusted()) {
                        // Same SSID with identical connected, protected and trusted flags counts
                        // as one continuous span, so only the end time moves forward.
                        lastItem.setEndTime(logItem.getEndTime());
                    } else if (logItem.getSsidName().equals(lastItem.getSsidName())
                            && logItem.isTrusted() == lastItem.isTrusted() && logItem.getEndTime() != -1) {
                        // Case: same SSID and trust, but a different connection or protection
                        // state, and the entry has ended. The loop scans forward from this entry
                        // through following entries on that SSID with the same trust that ended
                        // after less than 10 seconds. It adds up the time spent disconnected,
                        // protected and unprotected. The first entry is counted whatever its
                        // length.
                        int next = i;
                        long unprotectedTime = 0;
                        long protectedTime = 0;
                        long disconnectedTime = 0;
                        do {
                            WifiSecurityLogItem wifiLog = torneVex.get(next);
                            long duration = wifiLog.getEndTime() - wifiLog.getStartTime();
                            if (!wifiLog.isConnected()) {
                                disconnectedTime = disconnectedTime + duration;
                            } else if (wifiLog.isProtected()) {
                                protectedTime = protectedTime + duration;
                            } else {
                                unprotectedTime = unprotectedTime + duration;
                            }
                            next = next + 1;
                        } while (next < torneVex.size() && logItem.getSsidName().equals(torneVex.get(next).getSsidName()) && ((torneVex.get(next).getEndTime() - torneVex.get(next).getStartTime()) < 10000L)
                                && (logItem.isTrusted() == torneVex.get(next).isTrusted()) && torneVex.get(next).getEndTime() != -1);
                        // next is at least i + 1 here. The entry takes whichever state has the
                        // most time: disconnected if that beats both others, otherwise protected
                        // only if protected time is greater, so a tie counts as unprotected. For
                        // example, 3 s disconnected, 4 s protected and 2 s unprotected sets
                        // protected to true.
                        if (i <= next - 1) {
                            if ((disconnectedTime > protectedTime) && (disconnectedTime > unprotectedTime))
                                logItem.setConnected(false);
                            else if (protectedTime > unprotectedTime)
                                logItem.setProtected(true);
                            else
                                logItem.setProtected(false);

                            // The entry now spans to the end of the last scanned item. i jumps to
                            // that index so the loop's ++i continues after the scanned group.
                            logItem.setEndTime(torneVex.get(next - 1).getEndTime());
                            i = next - 1;
                        }

                        // Settles the entry against the last row. If connection or protection
                        // state differs and both spans last at least 10 seconds, the entry becomes
                        // a new row. Otherwise the longer span wins: the last row is stretched, or
                        // on a tie or a longer entry it takes the entry's flags. For example, with
                        // a 30 s last row and a 4 s entry, the row just extends to the entry's
                        // end.
                        long lastItemTime = lastItem.getEndTime() - lastItem.getStartTime();
                        long logItemTime = logItem.getEndTime() - logItem.getStartTime();
                        if (lastItem.isConnected() != logItem.isConnected()) {
                            if (lastItemTime >= 10000L && logItemTime >= 10000L) {
                                mergedLogs.add(logItem);
                            } else if (lastItemTime > logItemTime) {
                                lastItem.setEndTime(logItem.getEndTime());
                            } else {
                                lastItem.setTrusted(logItem.isTrusted());
                                lastItem.setConnected(logItem.isConnected());
                                lastItem.setProtected(logItem.isProtected());
                                lastItem.setEndTime(logItem.getEndTime());
                            }
                        } else if (lastItem.isProtected() != logItem.isProtected()) {
                            if (lastItemTime >= 10000L && logItemTime >= 10000L) {
                                mergedLogs.add(logItem);
                            } else if (lastItemTime > logItemTime) {
                                lastItem.setEndTime(logItem.getEndTime());
                            } else {
                                lastItem.setTrusted(logItem.isTrusted());
                                lastItem.setConnected(logItem.isConnected());
                                lastItem.setProtected(logItem.isProtected());
                                lastItem.setEndTime(logItem.getEndTime());
                            }

                        } else {
                            // States already match after the scan, so only the end time is carried
                            // over.
                            lastItem.setEndTime(logItem.getEndTime());
                        }

                    } else {
                        // Everything else starts a new row: another SSID, different trust, or a
                        // still-open entry with end time -1.
                        mergedLogs.add(logItem);
                    }
                }
                // Counts distinct non-empty SSIDs among connected rows. A name seen both protected
                // and unprotected is counted in both totals.
                for (WifiSecurityLogItem log : mergedLogs){
                    if(!log.getSsidName().isEmpty() && log.isConnected()){
                        if (log.isProtected())
                            protectedNames.add(log.getSsidName());
                        else
                            unprotectedNames.add(log.getSsidName());
                    }
                }
            }
                // The merged order is reversed before returning. The counts are stored here on the
                // background thread and only shown when onPostExecute calls refreshCounts.
                Collections.reverse(mergedLogs);
                setProtectedCount(protectedNames.size());
                setUnprotectedCount(unprotectedNames.size());
                return mergedLogs;
        }

        @Override
        public void onPostExecute(ArrayList<WifiSecurityLogItem> result) {
            // Runs on the main thread. The list is refilled in place rather than replaced, because
            // the adapter holds this same instance.
            refreshCounts();
            logEntries.clear();
            logEntries.addAll(result);
            if (logEntries.size() > 0) {
                // The same final item is added again before the adapter is notified.
                duplicateLastEntry();
                logAdapter.notifyDataSetChanged();
                noActivitiesView.setVisibility(View.GONE);
                logsList.setVisibility(View.VISIBLE);
            }
            else {
                // With no rows the list is hidden and the adapter is not notified. A stored
                // remaining-data value above zero shows the 24-hour no-activity text; zero or
                // below shows the limit-over text.
                logsList.setVisibility(View.GONE);
                double lastRemainingData = PolicyPreferenceStore.getInstance(getApplicationContext()).getLastRemainingData();
                if(lastRemainingData >0 ){
                    noActivitiesView
                            .setText(getResources()
                                    .getString(R.string.no_network_activity_content, 24));
                }else {
                    noActivitiesView.setText(getString(R.string.network_activity_limit_over));
                }

                noActivitiesView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the counts set by the most recent finished doInBackground. It needs initStatusViews to
     * have assigned both count views.
     */
    public final void refreshCounts() {
        protectedCountView.setText(getProtectedCountText());
        unprotectedCountView.setText(getUnprotectedCountText());
    }

    public final void setProtectedCount(int count) {
        protectedCount = count;
    }

    public final void setUnprotectedCount(int count) {
        unprotectedCount = count;
    }

    public final String getUnprotectedCountText() {
        return String.valueOf(unprotectedCount);
    }

    public final String getProtectedCountText() {
        return String.valueOf(protectedCount);
    }

    /**
     * Shows a single-button no-internet warning. Both button callbacks are empty.
     */
    private void showAeroplaneModeDialog() {
        VPNDialogItem defaultDialogItem = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_NO_INTERNET.getValue(),
                getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text),
                getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);

        VpnPrimaryDialogFragment.newInstance(defaultDialogItem, new DialogActionListener() {
            @Override
            public void onPositiveButtonClick(int vpnDialogId) {

            }

            @Override
            public void onNegativeButtonClick(int vpnDialogId) {

            }
        }).show(getSupportFragmentManager(), "AeroplaneMode dialog");
    }

    /***
     * Click handler that asks for location permission or for location to be turned on
     */
    public View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When location is on, the listener acts only if background location permission is
            // missing, and it then requests fine location. The asked-count is raised before each
            // request, so counts 0 and 1 lead to a request while 2 or more show LocationInfoDialog
            // instead. In effect, the third click onward gets the info dialog.
            if (StickyNotificationUtils.isLocationEnabled(WifiSecurityLogsActivity.this)) {
                if (!PermissionUtils.hasPermission(WifiSecurityLogsActivity.this, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    int locationPermissionAskedCount;
                    PolicyPreferenceStore policyPreferenceStore = PolicyPreferenceStore.getInstance(WifiSecurityLogsActivity.this);
                    locationPermissionAskedCount = policyPreferenceStore.getLocationPermissionAskedCount();
                    if (locationPermissionAskedCount >= 2) {
                        FragmentManager supportFragmentManager = getSupportFragmentManager();
                        LocationInfoDialog.factory.create(getString(R.string.location_info_dialog_title1))
                                .show(supportFragmentManager, "Location Info Dialog");
                    } else {
                        policyPreferenceStore.setLocationPermissionAskedCount(policyPreferenceStore.getLocationPermissionAskedCount() + 1);
                        PermissionRequester.requestPermissions(
                                WifiSecurityLogsActivity.this,
                                new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                                mPermissionRequestCode
                        );
                    }
                }
            } else {
                // When location is off, no network shows the no-internet dialog. With Google Play
                // services available, the Play services settings check is used. Otherwise the
                // system location settings screen opens.
                if (!DeviceUtils2.isNetworkAvailable(getApplicationContext())) {
                    showAeroplaneModeDialog();
                } else {
                    GoogleApiAvailability checker = GoogleApiAvailability.getInstance();
                    if (checker.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
                        requestLocationSettings(getApplicationContext());
                    } else {
                        Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(locationIntent, mLocationSettingsRequestCode);
                    }
                }
            }
        }
    };

    /**
     * Builds a Play services client for the location API and checks whether device settings
     * satisfy a default LocationRequest. setAlwaysShow(true) marks location as required for the
     * resolution prompt.
     */
    private void requestLocationSettings(Context context) {
        // Instantiates a new connection to Google Play services.
        final GoogleApiClient apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();

        apiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();

        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE only log. RESOLUTION_REQUIRED launches
                // the system prompt under mLocationSettingsRequestCode, and a failed send is only
                // logged. Other status codes fall through with no action.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                            LoggerFacade.debug(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                            LoggerFacade.debug(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult(WifiSecurityLogsActivity.this, mLocationSettingsRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                                LoggerFacade.debug(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                            LoggerFacade.debug(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }
}
