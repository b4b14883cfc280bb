/*
 * Shows the launchable installed apps as a toggle list and turns the user's toggles into per-app
 * VPN bypass entries. initViews loads the saved bypass map, copies it into a working "current" map
 * and starts an empty "pending" map. LoadAppsTask then fills appItems off the main thread and sets
 * each item's checked state from those maps. Each toggle calls saveBypassSettings(false) to move
 * the package between current and pending, and updateSaveButton animates the save card in or out
 * depending on whether current's key set differs from saved's. Saving calls
 * saveBypassSettings(true), which stores the bypass set and reconnects the VPN with the app list
 * before the activity finishes.
 */
package com.zenrivio.safeconnectui.home.appsProtection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.baseuiframework.activityManager.BaseActivity;
import com.zenrivio.safeconnect.framework.bypassvpn.BypassApp;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import apps.AppItem;
import apps.AppItemClickListener;
import apps.AppsAdapter;
import vpn.bypass.BypassAppsManager;
import app.network.DeviceUtils2;
import app.dialog.ProgressAlertDialog;
import fonts.FontUtils;
import app.logging.LoggerFacade;
import app.vpn4.VpnConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The type Apps protection activity.
 */
public class AppsProtectionActivity extends BaseActivity {

    private static final String TAG = "AppsProtectionActivity";

    /**
     * Duration in milliseconds of both the show and the hide animation of the save card.
     */
    private static final int KEY_EIGHT_HUNDRED = 800;

    public VpnConnectionManager vpnManager;
    public CardView saveButtonCard;
    /**
     * Holds the most recent show or hide animation so updateSaveButton can end it before starting
     * the next one.
     */
    public AnimatorSet animatorSet;
    /**
     * Backs the adapter's rows; it is cleared and refilled on each load, so a position passed to
     * onAppToggled indexes into the latest load's sorted order.
     */
    public List<AppItem> appItems = new ArrayList<>();
    public AppsAdapter appsAdapter;

    /**
     * maintains a local HashMap of "SAVED" apps to be bypassed
     */
    public HashMap<String, BypassApp> savedBypassApps;

    /**
     * maintains a local HashMap of "CURRENT" list of apps added to be bypassed received by tapping on the items present inside list
     */
    public HashMap<String, BypassApp> currentBypassApps;

    /**
     * maintains a local HashMap of "PENDING" apps list to be added/removed received by tapping on the items present inside list
     */
    public HashMap<String, BypassApp> pendingBypassApps;

    /**
     * Set in onPause and cleared in onResume, so the list is reloaded only when returning from a
     * pause and not on the first resume after onCreate, which has already started a load.
     */
    public boolean paused;

    /**
     * Assigned in loadInstalledApps before the task starts; doInBackground and buildAppList read
     * it on the background thread.
     */
    public PackageManager appPackageManager = null;


    /**
     * The Progress dialog.
     */
    public ProgressAlertDialog progressDialog = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*Listeners*/
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The settings are stored and the VPN reconnected only when current's key set differs
            // from saved's; the activity closes either way.
            if (hasPendingChanges()) {
                saveBypassSettings(true);
            }
            finish();
        }
    };

    public AppItemClickListener itemClickListener = new AppItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 is RecyclerView's no-position value for a row that is no longer bound;
                    // indexing appItems with it would throw.
                    if (position != -1) {
                        onAppToggled(position);
                    }
                }
            });

        }
    };

    /**
     * Builds '|'-separated package name lists of the bypassed, disabled and removed apps
     * from appItems (installed) and current BypassApps.
     *
     * @param isWithoutListener not used
     */
    public final void buildBypassStrings(boolean isWithoutListener) {
        // Each listed app lands in exactly one list: checked items go to bypassesCsv, unchecked
        // items whose current entry has the disable flag go to disablesCsv, and any other
        // unchecked item goes to removedCsv. Every name is followed by a '|', e.g. "a.b|c.d|".
        StringBuilder bypassesCsv = new StringBuilder();
        StringBuilder disablesCsv = new StringBuilder();
        StringBuilder removedCsv = new StringBuilder();

        //sorting each app into bypassed, disabled or removed
        for (AppItem item: appItems) {
            if (item.isChecked()) {
                bypassesCsv.append(item.getPackageName()).append('|');
            } else {
                BypassApp bypassApp = currentBypassApps.get(item.getPackageName());
                if (bypassApp != null && bypassApp.shouldDisableVPN()) {
                    disablesCsv.append(item.getPackageName()).append('|');
                } else {
                    removedCsv.append(item.getPackageName()).append('|');
                }

            }
        }

        //removing trailing |
        if (bypassesCsv.length() > 0 && bypassesCsv.charAt(bypassesCsv.length() - 1) == '|') {
            bypassesCsv.setLength(bypassesCsv.length() - 1);
        }
        if (removedCsv.length() > 0 && removedCsv.charAt(removedCsv.length() - 1) == '|') {
            removedCsv.setLength(removedCsv.length() - 1);
        }
        if (disablesCsv.length() > 0 && disablesCsv.charAt(disablesCsv.length() - 1) == '|') {
            disablesCsv.setLength(disablesCsv.length() - 1);
        }
    }

    /**
     * Keeps only packages that have a launch intent, so installed packages without a launcher
     * entry are dropped. The order follows getInstalledApplications and is sorted later in
     * onPostExecute.
     */
    public final List<AppItem> buildAppList(List<ApplicationInfo> allInstalledApps) {
        List<AppItem> itemList = new ArrayList<>();
        for (ApplicationInfo app : allInstalledApps) {
            try {
                if (appPackageManager.getLaunchIntentForPackage(app.packageName) != null) {
                    // loadLabel returns a CharSequence; if it is not a String the cast throws, and
                    // like any other failure only that app is logged and skipped.
                    String appName = (String) app.loadLabel(getPackageManager());
                    Drawable appIcon = app.loadIcon(getPackageManager());
                    itemList.add(new AppItem(app.packageName, appName, appIcon));
                }
            } catch (Exception e) {
                LoggerFacade.error(TAG, "error in loading apps " + e.getMessage());
            }
        }
        return itemList;
    }

    /**
     * Runs buildAppList on a background thread and merges the result into appItems on the main
     * thread, with the loading dialog shown in between.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, List<AppItem>> {
        @Override
        public List<AppItem> doInBackground(Void... params) {
            return buildAppList(appPackageManager.getInstalledApplications(PackageManager.GET_META_DATA));
        }

        @Override
        public void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(List<AppItem> loadedItems) {
            dismissProgressDialog();
            appItems.clear();
            for (AppItem item : loadedItems) {
                // The activity's own package is never listed, so it cannot be toggled.
                if (item.getPackageName().equals(DeviceUtils2.getPackageName(AppsProtectionActivity.this))) {
                    continue;
                }
                savedBypassApps = BypassAppsManager.fetchBypassAppsMap(AppsProtectionActivity.this);
                // A package with a bypass or disable entry in current or saved starts unchecked. A
                // package in pending starts checked, and because that check runs last it overrides
                // both.
                if (currentBypassApps.containsKey(item.getPackageName()) && (currentBypassApps.get(item.getPackageName()).shouldBypassVPN() || currentBypassApps.get(item.getPackageName()).shouldDisableVPN())) {
                    item.setChecked(false);
                }
                if (savedBypassApps.containsKey(item.getPackageName()) && (savedBypassApps.get(item.getPackageName()).shouldBypassVPN() || savedBypassApps.get(item.getPackageName()).shouldDisableVPN())) {
                    item.setChecked(false);
                }
                // Example: a package that was toggled on, so it was moved into pending and dropped
                // from current, but is still in saved is cleared by the saved check and checked
                // again here.
                if (pendingBypassApps.containsKey(item.getPackageName())) {
                    item.setChecked(true);
                }
                appItems.add(item);
            }

            // Case-insensitive sort by display name; ties keep their load order because
            // Collections.sort is stable.
            Collections.sort(appItems, (a, b) -> a.getAppName().compareToIgnoreCase(b.getAppName()));
            appsAdapter.notifyDataSetChanged();
            super.onPostExecute(loadedItems);
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    public final void loadInstalledApps() {
        appPackageManager = getPackageManager();

        new LoadAppsTask().execute();
    }

    public final void initViews() {
        TextView textView = findViewById(R.id.tvAppProtectionInstruction);
        textView.setText((Spannable) Html.fromHtml(getString(R.string.apps_protection_subtitle)));
        textView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        textView = findViewById(R.id.tvAppProtectionInstructionSubText);
        textView.setText(getString(R.string.apps_protection_subtext));
        textView.setTypeface(FontUtils.getTypeface(this));

        RecyclerView appListView = findViewById(R.id.rvAppsList);
        appListView.setHasFixedSize(true);
        RecyclerView.LayoutManager appLayoutManager = new LinearLayoutManager(this);
        appLayoutManager.setAutoMeasureEnabled(true);
        appListView.setLayoutManager(appLayoutManager);
        appListView.setNestedScrollingEnabled(false);
        appListView.setLayoutManager(appLayoutManager);

        savedBypassApps = BypassAppsManager.fetchBypassAppsMap(this);
        // current starts as a copy of saved, so hasPendingChanges stays false until a toggle
        // changes current's key set.
        currentBypassApps = new HashMap<String, BypassApp>(savedBypassApps);
        pendingBypassApps = new HashMap<String, BypassApp>();

        // The adapter receives the same appItems list and current map objects, so later edits to
        // them appear after notifyDataSetChanged.
        appsAdapter = new AppsAdapter(this, appItems, currentBypassApps, itemClickListener);
        appListView.setAdapter(appsAdapter);
        appsAdapter.notifyDataSetChanged();

        // save
        findViewById(R.id.btnSave).setOnClickListener(saveClickListener);
        saveButtonCard = findViewById(R.id.cvBtnSave);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_protection);
        setTitleText(getString(R.string.title_activity_app_protection));

        // initViews must run before loadInstalledApps: the task's onPostExecute reads
        // currentBypassApps and pendingBypassApps and notifies appsAdapter, all of which are
        // created there.
        initViews();

        paused = false;
        loadInstalledApps();
        buildBypassStrings(true);

        // Only saveBypassSettings(true) reads vpnManager, and that runs from the save button after
        // onCreate has set it.
        vpnManager = VpnConnectionManager.getInstance(this);

        if (DeviceUtils2.isRtlLocale()) {
            View toolbar = findViewById(R.id.incPrimaryToolBar);
            // Rotating 180 degrees about the Y axis mirrors the back arrow for right-to-left
            // layouts.
            View backSign = toolbar.findViewById(com.zenrivio.baseuiframework.R.id.ivBackToolbarPrimary);
            //flip the back image in RTL
            backSign.setRotationY(180);
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (paused) {
            loadInstalledApps();
            paused = false;
        }
        super.onResume();
    }


    @Override
    public void onStop() {
        if (hasPendingChanges()) {
            buildBypassStrings(false);
        }

        super.onStop();
    }

    /**
     * Opens the loading dialog
     */
    private void showLoadingDialog() {
        // A dialog is created only when none is held, so a second load while one is still showing
        // reuses it.
        if (progressDialog == null) {
            progressDialog = ProgressAlertDialog.create(this,
                    getString(com.zenrivio.baseuiframework.R.string.popup_page_processing_text),
                    null, true, false);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // While the activity is finishing, the dialog is left alone and the field keeps its
        // reference, so a later showLoadingDialog would not create a new one.
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Compares only key sets: an entry whose flags differ but whose package is in both maps counts
     * as unchanged, and two empty maps mean no changes.
     */
    public final boolean hasPendingChanges() {
        return !(savedBypassApps.keySet().equals(currentBypassApps.keySet()));
    }

    /**
     * handles item click on Apps list.
     * update the button state to show save confirmation
     * @param position position of the item clicked on the list
     */
    public void onAppToggled(int position) {
        // A package whose current entry has the disable flag is locked: it is forced unchecked,
        // and neither the maps nor the save button change.
        if(currentBypassApps.get(appItems.get(position).getPackageName()) != null && currentBypassApps.get(appItems.get(position).getPackageName()).shouldDisableVPN()) {
            appItems.get(position).setChecked(false);
        } else {
            appItems.get(position).setChecked(!appItems.get(position).isChecked());
            // The maps must match the new checked state before updateSaveButton reads them through
            // hasPendingChanges.
            saveBypassSettings(false);
            updateSaveButton();
        }
        appsAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the save settings button
     * @param view save button
     * @param duration action duration
     */

    public final void animateHide(final View view, float yFrom, float yTo, int alpha, int duration) {
        view.setVisibility(View.VISIBLE);
        // The alpha parameter is the fade's duration in milliseconds, not an alpha value;
        // updateSaveButton passes 800 for both durations.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(alpha);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, yFrom, yTo).setDuration(duration);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, translateAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores full opacity after hiding so the view is not left transparent;
                // animateShow sets alpha to 0 itself before fading in.
                view.setAlpha(1f);
                view.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * Shows the save settings button
     * @param view save button
     */
    public final void animateShow(final View view, float yFrom) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // The card slides from 100 px below to yFrom while fading in over 800 ms; updateSaveButton
        // passes 0.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 100, yFrom).setDuration(KEY_EIGHT_HUNDRED);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(KEY_EIGHT_HUNDRED);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, translateAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    public final void updateSaveButton() {
        // end() jumps the running set to its final state and fires its end listener. A half-done
        // hide therefore leaves the card GONE and a half-done show leaves it VISIBLE before the
        // visibility checks below run.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
            animatorSet.cancel();
            animatorSet = null;
        }

        if (hasPendingChanges()) {
            // The visibility checks stop a repeated animation: two toggles that both leave changes
            // pending show the card only once.
            if (saveButtonCard.getVisibility() == View.GONE) {
                animateShow(saveButtonCard, 0);
            }
        } else {
            if (saveButtonCard.getVisibility() == View.VISIBLE) {
                animateHide(saveButtonCard, 0, 100, KEY_EIGHT_HUNDRED, KEY_EIGHT_HUNDRED);
            }
        }
    }

    /**
     * Updates the current and pending bypass maps from the app items.
     * @param isWithListener also store the bypass set and reconnect the VPN with the bypass app list
     */
    public final void saveBypassSettings(boolean isWithListener) {
        // Collects the JSON strings of BypassApp entries, starting with every current entry that
        // has the disable flag so those are kept whatever the list holds.
        Set<String> vpnBypassApps = new HashSet<>();

        // populating current bypassapps list
        for (BypassApp bypassApp: currentBypassApps.values()) {
            if (bypassApp.shouldDisableVPN()) {
                vpnBypassApps.add(bypassApp.getJSONObjectString());
            }
        }

        // checking against the app items to bypass or disable
        for (AppItem item: appItems) {
            // An unchecked item gets a bypass entry in current, and an existing entry is kept
            // rather than replaced. Its JSON goes into the set and it leaves pending.
            // Disable-flagged packages skip this because they were added above.
            if (!item.isChecked()) {
                BypassApp bypassApp = currentBypassApps.get(item.getPackageName());
                if (bypassApp != null && bypassApp.shouldDisableVPN()) {
                    continue;
                }
                BypassApp bypassApp2 = new BypassApp(item.getPackageName(), true, false);
                if (!currentBypassApps.containsKey(bypassApp2.getPackageName())) {
                    currentBypassApps.put(bypassApp2.getPackageName(), bypassApp2);
                }
                vpnBypassApps.add(bypassApp2.getJSONObjectString());
                if (pendingBypassApps.containsKey(item.getPackageName())) {
                    pendingBypassApps.remove(item.getPackageName());
                }
            } else {
                // A checked item is recorded in pending, where the first entry is kept, and is
                // removed from current. Example: with saved {a}, checking a leaves current {},
                // which differs from saved, so changes are pending.
                BypassApp bypassApp = new BypassApp(item.getPackageName(), true, true);
                if (!pendingBypassApps.containsKey(item.getPackageName())) {
                    pendingBypassApps.put(item.getPackageName(), bypassApp);
                }
                currentBypassApps.remove(bypassApp.getPackageName());
            }
        }
        if (isWithListener) {
            // Stores the set, then passes the package names of the map returned by
            // BypassAppsManager.fetchBypassAppsMap to connectWithAppList.
            PolicyPreferenceStore.getInstance(this).setVpnBypassApps(vpnBypassApps);
            ArrayList<String> tempBypassApps = new ArrayList<>(BypassAppsManager.fetchBypassAppsMap(this).keySet());
            vpnManager.connectWithAppList(tempBypassApps);
        }
    }
}
