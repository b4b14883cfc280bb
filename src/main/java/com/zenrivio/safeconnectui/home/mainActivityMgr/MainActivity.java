/*
 * Hosts the home screen: it adds the home fragment, builds the navigation drawer and starts the
 * Wi-Fi listener service and cleaning job, then drives activation and provisioning until both a
 * provisioning id and a CSP client id are stored in PolicyPreferenceStore. While either id is
 * missing, the fragment container is swapped for an error panel, and retryProvisioning or
 * onActivityResult start ActivationHelper. Results come back through onActivationStatus and
 * proceedToFinish2. The provisioningState field links startProvisioning and startBackendPurchase
 * to onSuccess2, which reads it to choose between the SDK purchase, a backend purchase and a
 * delayed drawer rebuild. VPN dialogs send their button clicks back into connectVpn,
 * changeVpnCountry and updateVpnLocationLabel.
 */
package com.zenrivio.safeconnectui.home.mainActivityMgr;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.response.ProvisionInfoResponse;
import com.zenrivio.safeconnect.registration.screens.ActivationWebPage;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.service.ProtectionRules;
import com.zenrivio.safeconnectui.service.WiFiListenerService;

import dialog.AboutDialogFragment;
import app.activation.ActivationHelper;
import app.activation.ActivationListener;
import app.activation.InstallReferrerManager;
import app.activation.RetroApiHelper;
import base.BaseDialogFragment;
import vpn.bypass.BypassAppsManager;
import callbacks.ConnectionCallback;
import callbacks.ActivationCallback;
import csp.CspListener;
import listeners.DialogActionListener;
import app.dialog.ProgressAlertDialog;
import app.dialog.VpnPrimaryDialogFragment;
import drawer.CoachmarkFragment;
import drawer.DrawerAdapter;
import drawer.DrawerItem;
import drawerlisteners.DrawerItemListener;
import app.feedback.RateAppDialog;
import app.home.cards.HomeFragment;
import app.logging.LoggerFacade;
import app.network.CaptivePortalCheck;
import app.network.DeviceUtils2;
import wifi.WifiCleaningScheduler;
import fonts.FontUtils;
import app.ui.ToastUtil;
import util.CoachmarkManager;
import util.StickyNotificationUtils;
import app.vpn4.VpnConnectionManager;

import java.util.ArrayList;
import java.util.Set;

/**
 * Acts as the callback target for activation results, coachmark popup dismissal, drawer item
 * clicks and RetroApiHelper responses, so most flows re-enter the activity through those
 * overridden methods rather than through direct calls.
 */
public class MainActivity extends AppCompatActivity implements ActivationCallback, PopupWindow.OnDismissListener,DrawerItemListener,
        ActivationListener {

    private static final String LOG_TAG = "MainActivity";

    public DrawerLayout drawerLayout;

    public RecyclerView drawerList;

    /**
     * Recreated by every initDrawer call, so any reference held elsewhere goes stale after each
     * resume.
     */
    public DrawerAdapter drawerAdapter;

    /**
     * The order of this list defines the positions that onDrawerItemClick switches on;
     * refreshDrawerListItems rebuilds it.
     */
    public ArrayList<DrawerItem> drawerItems;

    /**
     * Kept so onPause can dismiss the VPN dialog if it is still attached.
     */
    public VpnPrimaryDialogFragment vpnDialogFragment;

    /**
     * Holds the current activation result dialog; each call to showActivationDialogWithSubtitle
     * replaces it.
     */
    public BaseDialogFragment alertDialog;

    /**
     * Only checked in onPause, where it is dismissed if attached.
     */
    public CoachmarkFragment secondaryFragment;

    /**
     * A null value means no progress dialog is showing; showProgressDialog creates one only then,
     * so repeated calls do not stack dialogs, and dismissProgressDialog resets it to null.
     */
    public ProgressAlertDialog progressDialog = null;

    /**
     * The error panel that setNoInternetState shows in place of the fragment container.
     */
    public RelativeLayout noInternetLayout;

    /**
     * Assigned early in onCreate; every id and flag check in this activity reads from it, so it
     * must be set before any callback or lifecycle method below runs.
     */
    public PolicyPreferenceStore dataStorage;

    private void showActivationDialog(int dialogId, String title,String btnTitle, int iconId) {
        // A null subtitle makes showActivationDialogWithSubtitle pick the VPNDialogItem
        // constructor without a subtitle.
        String description = null;
        showActivationDialogWithSubtitle(dialogId, title,btnTitle,description, iconId);
    }
    private void showActivationDialogWithSubtitle(int dialogId, String title,String btnTitle,String subTitle, int iconId) {
        VPNDialogItem dialogItem = null;
        // The constructor is chosen by whether a subtitle exists, so a null subtitle produces a
        // dialog with only title, button and icon.
        if (subTitle == null) {
            dialogItem = new VPNDialogItem(dialogId, title, btnTitle, iconId, -1);
        } else {
            dialogItem = new VPNDialogItem(dialogId, title, btnTitle, subTitle, iconId, -1);
        }
        // Retry on either error dialog goes back through retryProvisioning; OK on the completion
        // dialog instead fetches provisioning info and the CSP policy.
        alertDialog = VpnPrimaryDialogFragment.createInstance(dialogItem, new DialogActionListener() {

            @Override
            public void onNegativeButtonClick(int i) {
                //negative button
                retryProvisioning();
            }

            @Override
            public void onPositiveButtonClick(int i) {
                //positive button
                if (i == VPNDialogItem.VPNDialog.DLG_ACTIVATION_COMPLETED.getId()) {
                    // The progress dialog opened here stays up until proceedToFinish2 dismisses
                    // it, which happens when the CSP listener's refresh callback fires.
                    showProgressDialog();
                    fetchProvisioningInfo();
                } else {
                    // Blanking the CSP client id makes retryProvisioning take the
                    // startActivationFromCsp path, instead of only fetching the provisioning id
                    // again.
                    dataStorage.setCspClientId("");
                    retryProvisioning();
                }
            }
        },false);

        // Showing a dialog fragment after the activity state is saved throws
        // IllegalStateException; it is caught and logged, so the activity carries on without the
        // dialog.
        try {
            FragmentManager fm = getSupportFragmentManager();
            alertDialog.show(fm,"no internet dialog");
        } catch (IllegalStateException ex) {
            LoggerFacade.error("MainActivity", "Activation, error in showing the dialog "+ ex.getMessage());
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "onCreate()");
        }
        setContentView(R.layout.activity_main);

        // Must be assigned before setupToolbar and the provisioning check below, which both read
        // stored state through it.
        dataStorage = PolicyPreferenceStore.getInstance(this);

        setupToolbar();

        initNoInternetViews();

        // Only on first creation; after a recreation the fragment manager restores the existing
        // HomeFragment, and adding another would stack two under the same tag.
        if (savedInstanceState == null) {
            addHomeFragment();
        }
        // Runs on every creation, including recreations, so the service start and the job
        // scheduling must tolerate repeats.
        startBackgroundServices();

        // Provisioning info is fetched only when a provisioning id is already stored; without one,
        // onResume takes the activation path instead.
        if (!TextUtils.isEmpty(MainActivity.this.dataStorage.getUserProvisioningId())) {
            startProvisioning();
        }
    }

    /**
     * The state is set before the listener is registered so that onSuccess2 treats the coming
     * response as provisioning info rather than a purchase confirmation.
     */
    private void startProvisioning(){
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "fetching the provisioning info");
        }
        provisioningState = PROVISIONING_STATE_INITIATE;
        // RetroApiHelper holds a single static listener; onSuccess2 and onError2 clear it again
        // once a response arrives.
        RetroApiHelper.setListener(this);
        RetroApiHelper.fetchProvisionInfo(getApplicationContext());
    }

    /**
     * Binds the error panel shown by setNoInternetState: the check-connection link opens the
     * system Wi-Fi settings, and Try Again reruns the whole provisioning decision in
     * retryProvisioning.
     */
    private void initNoInternetViews() {
        noInternetLayout = findViewById(com.zenrivio.baseuiframework.R.id.rlNoInternet);

        TextView noInternetTitle = findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetTitle);
        noInternetTitle.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        TextView noInternetContent = findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetContent);
        noInternetContent.setTypeface(FontUtils.getTypeface(this), Typeface.NORMAL);

        TextView tvCheckConnection = findViewById(com.zenrivio.baseuiframework.R.id.tvCheckConnection);
        tvCheckConnection.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        tvCheckConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                });
            }
        });

        Button btnTryAgain = findViewById(com.zenrivio.baseuiframework.R.id.btnTryAgain);
        btnTryAgain.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // retryProvisioning repeats the connectivity checks itself, so this button needs
                // no checks of its own.
                retryProvisioning();
            }
        });
    }

    /**
     * Final step of activation: the progress dialog is closed, then the stored ids decide between
     * the error panel and the home view, and the login and premium flags decide what follows.
     */
    @Override
    public void proceedToFinish2() {
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "NoInternetBoarding proceedToFinish() P_id: "
                    + dataStorage.getUserProvisioningId() + " Flow_Type: " + dataStorage.getMscFlowType() + "  CSPClientId: " + dataStorage.getCspClientId());
        }
        dismissProgressDialog();

        // With either id still empty, the panel variant follows connectivity: no network gives the
        // no-internet panel, a live network gives the server-error panel.
        if (TextUtils.isEmpty(dataStorage.getUserProvisioningId())|| TextUtils.isEmpty(dataStorage.getCspClientId())){
            setNoInternetState(false, true,  !DeviceUtils2.isNetworkAvailable(this),false);
        } else {
            VpnConnectionManager.getInstance(this).fetchPlanStatus();

            // Relies on drawerAdapter already existing; initDrawer creates it from onResume.
            drawerAdapter.notifyDataSetChanged();

            if (dataStorage.isUserLoggedIn()) {
                // Logged-in users go back to the home container, get the premium coach mark check
                // and the sticky notification service.
                setNoInternetState(false, false, false,false);
                showPremiumCoachMark();
                StickyNotificationUtils.startStickyService(this);
            } else {
                // A user who is neither logged in nor premium is sent to the quick tour, and this
                // activity finishes so that Back does not return to it.
                if (!StickyNotificationUtils.isPremium(getApplicationContext())) {
                    startActivity(MSCIntents.SHOW_QUICK_TOUR_SCREEN
                            .toIntent(this)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finish();
                } else {
                    LoggerFacade.debug(LOG_TAG, "NoInternetBoarding proceedToFinish() P_id: ");
                    // Premium but not logged in: the flag is set and the home view is restored in
                    // place, with the remaining-data label hidden because the user is premium.
                    dataStorage.setZenbeDexOver(true);
                    setNoInternetState(false, false, false,false);
                    updateRemainingDataVisibility();
                    StickyNotificationUtils.startStickyService(this);
                    // Position 0 is the My Account entry, the first item added in
                    // refreshDrawerListItems.
                    drawerAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    /**
     * Shows the user-selected location on the home card, falling back to the default label when
     * nothing is stored; it does nothing if the fragment tagged "HomeFragment" is not attached.
     */
    public final void updateVpnLocationLabel() {
        String vpnLocation = dataStorage.getCurrentUserSelectedLocation();
        if (vpnLocation.isEmpty()) {
            vpnLocation = getString(com.zenrivio.vpnmanager.R.string.vpn_dropdown_default);
        }
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
        LoggerFacade.debug(LOG_TAG, "getCurrentVpnLocation = "+vpnLocation);

        if(fragment!=null){
            fragment.showLocation(vpnLocation);
        }
    }

        /**
         * Marks the connection as manual and starts the VPN with the keys of the bypass apps map
         * as exclusions.
         */
        public final void connectVpn(){
            dataStorage.setVpnManualState(true);
            VpnConnectionManager vpnConnectionManager = VpnConnectionManager.getInstance(getApplicationContext());

            Set<String> bypassAppList = BypassAppsManager.fetchBypassAppsMap(MainActivity.this).keySet();
            ArrayList<String> bypassApps = new ArrayList<>(bypassAppList);
            // Reads the current location, not the user-selected one; changeVpnCountry writes both
            // before calling here.
            String currentVpnLocation = dataStorage.getCurrentVpnLocation();

            // An empty value or the default label both mean no country, so the plain start is
            // used; any other value, for example a stored country name, goes to startVpnInCountry.
            if (currentVpnLocation.isEmpty() || currentVpnLocation.equals(getString(com.zenrivio.vpnmanager.R.string.vpn_dropdown_default))) {
                vpnConnectionManager.startVpn(bypassApps);
            } else {
                vpnConnectionManager.startVpnInCountry(currentVpnLocation, bypassApps);
            }
        }


    /**
     * Replaces any existing action bar with the layout's toolbar; the menu icon toggles the drawer
     * using drawerLayout and drawerList, which initDrawer assigns.
     */
    private void setupToolbar() {
        if(getSupportActionBar() !=null) {
            getSupportActionBar().hide();
        }
        setSupportActionBar(findViewById(R.id.toolbarMain));
        ImageView ivMenu = findViewById(R.id.ivMenuBtnToolbarMain);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    drawerLayout.closeDrawer(drawerList);
                } else {
                    drawerLayout.openDrawer(drawerList);
                }
            }
        });
    }

    /**
     * Rebuilds the drawer from scratch: the item list is refreshed first because the adapter takes
     * the list when it is constructed, then a new adapter is attached to the list view.
     */
    private void initDrawer() {

        drawerLayout = findViewById(R.id.drawer_layout);

        refreshDrawerListItems();

        drawerAdapter = new DrawerAdapter(this, drawerItems, this);

        drawerList = findViewById(R.id.rvDrawerItemsList);
        // The drawer list's size does not change with its content, which lets the list view skip
        // relayouts on item changes.
        drawerList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        drawerList.setLayoutManager(mLayoutManager);
        drawerList.setAdapter(drawerAdapter);
    }

    /**
     * Shows a VPN dialog and maps its buttons by dialog id; dialog ids with no branch below, such
     * as the no-internet one, trigger no extra action here.
     */
    public void showVpnDialog(final VPNDialogItem item){
        vpnDialogFragment = VpnPrimaryDialogFragment.newInstance(item, new DialogActionListener() {

            @Override
            public void onNegativeButtonClick(int dialogID) {
                if(LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)){
                    LoggerFacade.debug(LOG_TAG,"onNegativeButtonClick, dialogID = "+dialogID);
                }
                // Cancelling a manual disconnect prompt stops the VPN and clears both manual
                // flags, so later logic no longer treats the connection as user-started.
                if(dialogID == VPNDialogItem.VPNDialog.DLG_VPN_MANUALLY_DISCONNET.getId()){
                    VpnConnectionManager.getInstance(getApplicationContext()).stopVpn();
                    dataStorage.setVpnManualState(false);
                    dataStorage.setVpnManuallyConnected(false);
                } else if(dialogID == VPNDialogItem.VPNDialog.DLG_CONFIRM_LOCATION_CHANGE.getId()){
                    // Declining a location change restores the label from the stored selection,
                    // undoing whatever the dropdown showed.
                    updateVpnLocationLabel();
                }

            }

            @Override
            public void onPositiveButtonClick(int dialogID) {
                if(LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)){
                    LoggerFacade.debug(LOG_TAG,"showTheDialog onPositiveButtonClick, dialogID = "+dialogID);
                }

                if(dialogID == VPNDialogItem.VPNDialog.DLG_ONBOARDING_VPN_CONNECTED.getId()){

                } else if(dialogID == VPNDialogItem.VPNDialog.DLG_VPN_RECONNECT.getId()){
                    connectVpn();
                } else if(dialogID ==
                        VPNDialogItem.VPNDialog.DLG_CONFIRM_LOCATION_CHANGE.getId()) {
                    HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
                    // The status is set to CONNECTING before the switch starts, so the home card
                    // reflects the change at once.
                    fragment.getPresenter().setCurrentVpnStatus("CONNECTING");
                    // changeVpnCountry receives the dialog item because the new location travels
                    // inside it.
                    changeVpnCountry(item);
                } else if (dialogID == VPNDialogItem.VPNDialog.DLG_DATA_OVER.getId()
                        || dialogID == VPNDialogItem.VPNDialog.DLG_DATA_GETTING_OVER.getId()) {
                    // Both the data-over and the data-running-out prompts lead to the upgrade
                    // screen.
                    startActivity(MSCIntents.SHOW_UPGRADE_TO_PREMIUM.toIntent(MainActivity.this));
                }
            }
        });
        try {
            FragmentManager fm = getSupportFragmentManager();
            // Non-cancelable, so only the dialog's own buttons close it and every close passes
            // through the listener above.
            vpnDialogFragment.setCancelable(false);
            vpnDialogFragment.show(fm,"connected dialog");
        } catch (IllegalStateException ex) {
            LoggerFacade.error("MainActivity", "error in showing the dialog "+ ex.getMessage());
        }
    }

    public final void startBackgroundServices() {
        // Start listening for Wi-Fi changes
        startService(new Intent(this, WiFiListenerService.class));
        // Ensure the cleaning job is scheduled
        new WifiCleaningScheduler().ensureCleaningScheduled(getApplicationContext());
    }
    /**
     * Re-runs the premium coach mark check each time the home view resumes.
     */
    public void onHomeResumed() {
        showPremiumCoachMark();
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            drawerLayout.openDrawer(drawerList);
        }
    }

    /**
     * Every options menu item toggles the drawer before the default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        toggleDrawer();
        return super.onOptionsItemSelected(item);
    }
    /**
     * Drawer clicks are resolved by position in the list built by refreshDrawerListItems.
     */
    @Override
    public void onDrawerItemClick(int position) {
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "onListItemClick position: " + position);
        }
        FragmentManager fm = getSupportFragmentManager();
        // While either id is missing, only positions 4 and 6 pass; position 4 is Help, and 6 is
        // Share when branding enables it, otherwise About. All other taps just close the drawer.
        if ((TextUtils.isEmpty(dataStorage.getUserProvisioningId())|| TextUtils.isEmpty(dataStorage.getCspClientId()))
                && (position != 4) && (position != 6)) {
            drawerLayout.closeDrawer(drawerList);
            return;
        }
        switch (position) {
            case 0:
                // My Account needs a connection check first; its result comes back under request
                // code 33, which onActivityResult also inspects.
                showProgressDialog();
                StickyNotificationUtils.checkConnectionState(this, new ConnectionCallback() {
                    @Override
                    public void onResult(boolean isConnected) {
                        dismissProgressDialog();
                        if (isConnected) {
                            startActivityForResult(MSCIntents.SHOW_MY_ACCOUNT_SCREEN
                                            .toIntent(MainActivity.this)
                                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                                    33);
                        } else {
                            showNoInternetDialog();
                        }
                    }
                });
                drawerLayout.closeDrawer(drawerList);
                break;
            case 1:
                // Opened for a result so that onActivityResult forwards the outcome to
                // HomeFragment.
                startActivityForResult(MSCIntents.SHOW_APPS_PROTECTION_SCREEN
                        .toIntent(this)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 1);
                drawerLayout.closeDrawer(drawerList);
                break;
            case 2:
                startActivity(MSCIntents.SHOW_WIFI_LOGS_SCREEN
                        .toIntent(this)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                drawerLayout.closeDrawer(drawerList);
                break;
            case 3:
                startActivity(MSCIntents.SHOW_SETTINGS_SCREEN
                        .toIntent(this)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                drawerLayout.closeDrawer(drawerList);
                break;
            case 4:
                // Help gets the same connection check as My Account before the web page opens.
                showProgressDialog();
                StickyNotificationUtils.checkConnectionState(this, new ConnectionCallback() {
                    @Override
                    public void onResult(boolean isConnected) {
                        dismissProgressDialog();
                        if (isConnected) {
                            openHelpPage();
                        } else {
                            showNoInternetDialog();
                        }
                    }
                });
                drawerLayout.closeDrawer(drawerList);
                break;
            case 5:
                RateAppDialog rateAppDialog = new RateAppDialog();
                rateAppDialog.show(fm,"Rate Fragment");
                drawerLayout.closeDrawer(drawerList);
                break;
            // With sharing enabled, position 6 is Share and About moves to 7; without it, About
            // sits at 6 and no position 7 exists.
            case 6:
                if (BrandingPrefs.getInstance(this).isShowShareApp()) {
                    // sharebApp closes the drawer itself, so this branch does not.
                    sharebApp();
                } else {
                    AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
                    aboutDialogFragment.show(fm,"About Fragment");
                    drawerLayout.closeDrawer(drawerList);
                }
                break;
            case 7:
                AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
                aboutDialogFragment.show(fm,"About Fragment");
                drawerLayout.closeDrawer(drawerList);
                break;
            default:
                break;
        }
    }


    /**
     * Shows the coachmark only when isBlur is false; the long delay must be set before show, and
     * this activity becomes the dismiss listener so onDismiss can chain the next coachmark.
     */
    public void showCoachMarkAt(int positionId, View anchorView,boolean longDelay,boolean isBlur) {

        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "is premium user? " + StickyNotificationUtils.isPremium(this));
        }
        if(!isBlur) {
            final ViewGroup rootView = (ViewGroup) getWindow().getDecorView().getRootView();
            if (longDelay) {
                CoachmarkManager.setLongDelay();
            }
            CoachmarkManager.show(this, anchorView, positionId);
            CoachmarkManager.setDismissListener(this);
            int color = getResources().getColor(com.zenrivio.baseuiframework.R.color.translucent);
            // The overlay is drawn over the window's root view using the translucent color.
            CoachmarkManager.setParent(rootView, color);
        }
    }

    /**
     * Needs a stored provisioning id. The first call after landing only clears the first-landing
     * flag, so the coachmark can appear at the earliest on the next call, and only while the VPN
     * is connected and the coachmark is not marked as shown.
     */
    public void showPremiumCoachMark() {
        if (!dataStorage.getUserProvisioningId().isEmpty()) {
            if (!dataStorage.isFirstTimeLanding()) {
                if (!dataStorage.isVpnCoachmarkShown()) {
                    if (VpnConnectionManager.getInstance(getApplicationContext()).isVpnConnected()) {
                        showCoachMarkAt(1, findViewById(R.id.coachMarkPointer), true,false);
                    }
                }
            }
            // Cleared after the checks above, so the call that clears it never shows the
            // coachmark.
            if (dataStorage.isFirstTimeLanding()) {
                dataStorage.setFirstTimeLanding(false);
            }
        }
    }

    /**
     * Shows nothing new while a dialog is already up, so nested flows share a single progress
     * dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressAlertDialog.create(
                    this, getString(com.zenrivio.baseuiframework.R.string.popup_page_loading_title),
                    null, true, false);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // While finishing, nothing is dismissed and the reference is kept.
        if (isFinishing()) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Switches the VPN to the dialog item's location when the network allows it; otherwise it
     * restores the label and shows the no-internet alert without saving the new location.
     */
    public final void changeVpnCountry(final VPNDialogItem item) {
        LoggerFacade.debug(LOG_TAG, "changeVPNCountry ");
        if (DeviceUtils2.isNetworkAvailable(this.getApplicationContext())) {
            LoggerFacade.debug(LOG_TAG, "changeVPNCountry isNetworkConnected == true");
            // When isSafeConnectActive is true, a captive portal check runs and the switch is
            // refused, in the same way as having no network.
            if (DeviceUtils2.isSafeConnectActive(this)) {
                LoggerFacade.debug(LOG_TAG, "changeVPNCountry isCaptivePortalConnected == true");
                CaptivePortalCheck.getInstance(this.getApplicationContext()).check();
                updateVpnLocationLabel();
                showNoInternetAlert();
            } else {
                // Both keys are written: connectVpn reads the current location and
                // updateVpnLocationLabel reads the user-selected one.
                dataStorage.setCurrentVpnLocation(item.getLocation());
                dataStorage.setCurrentUserSelectedLocation(item.getLocation());
                if(VpnConnectionManager.getInstance(this.getApplicationContext()).isVpnConnected()){
                    // With a live VPN, the restart-pending flag is set before stopping, so
                    // ProtectionRules holds the information it needs to reconnect after the stop.
                    ProtectionRules.setRestartPending(true);
                    ProtectionRules.stopVpn(this.getApplicationContext());
                }else{
                    // Without a live VPN, connecting directly picks up the location saved just
                    // above.
                    connectVpn();
                }
            }
        } else {
            LoggerFacade.debug(LOG_TAG, "changeVPNCountry isNetworkConnected == false");
            updateVpnLocationLabel();
            showNoInternetAlert();
        }
    }

    /**
     * Uses the no-internet text from this module, while showNoInternetDialog uses the general
     * registration text; both share the same dialog id.
     */
    public final void showNoInternetAlert() {
        VPNDialogItem dialogItem = new VPNDialogItem(
                VPNDialogItem.VPNDialog.DLG_NO_INTERNET.getId(),
                getApplicationContext().getString(R.string.popup_no_internet_text),
                getApplicationContext().getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);
        showVpnDialog(dialogItem);
    }

    public final void showNoInternetDialog() {
        VPNDialogItem dialogItem = new VPNDialogItem(
                VPNDialogItem.VPNDialog.DLG_NO_INTERNET.getId(),
                getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text),
                getResources().getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);
        showVpnDialog(dialogItem);
    }

    // implements ActivationListener API start

    @Override
    public void onSuccess2(Object response) {
        // Handles RetroApiHelper success; the listener is cleared first, and provisioningState
        // chooses what the response means.
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "NoInternetBoarding onSuccess() P_id: " + dataStorage.getUserProvisioningId() +
                    " Flow_Type: " + dataStorage.getMscFlowType() + "  CSPClientId: " + dataStorage.getCspClientId());
        }

        RetroApiHelper.setListener(null);
        switch (provisioningState) {
            case PROVISIONING_STATE_INITIATE:
                // Only a ProvisionInfoResponse resets the state; any other response type leaves it
                // at INITIATE, though the drawer rebuild below is still scheduled.
                if (response instanceof ProvisionInfoResponse) {
                    if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                        LoggerFacade.debug(LOG_TAG, "NoInternetBoarding RetroAPI: onSuccess.REQUEST_PROVISIONING_INFO \n " + "PolicyMgr_subscriptionType: " + PolicyPreferenceStore.getInstance(getApplicationContext()).getSubscriptionType());
                    }
                    provisioningState = PROVISIONING_STATE_NONE;
                    String subscriptionType = ((ProvisionInfoResponse) response).getSubscriptionType();
                    if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                        LoggerFacade.debug(LOG_TAG, "NoInternetBoarding Provisioning Info: Server subscriptionType: " + subscriptionType
                                + ", Local subscriptionType = " + PolicyPreferenceStore.getInstance(getApplicationContext()).getSubscriptionType());
                    }
                    updateRemainingDataVisibility();
                    // The server's subscription type is compared with local flags: Premium on the
                    // server without a local paid flag runs the SDK purchase, and Free on the
                    // server after a Google Play purchase reports that purchase to the backend.
                    if (subscriptionType.equalsIgnoreCase("Premium") && !dataStorage.isPaidUser()) {
                        sdkPurchase2();
                    } else if (subscriptionType.equalsIgnoreCase("Free") && dataStorage.isGooglePlayPurchaseDone()) {
                        startBackendPurchase();
                    }
                }
                // The handler posts on the looper of the thread that delivered this callback;
                // runOnUiThread then moves the drawer rebuild onto the UI thread, 600 ms later,
                // once the new entitlement is stored.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        MainActivity.this.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                                            LoggerFacade.debug(LOG_TAG, "Refreshing hamburger menu");
                                        }
                                        initDrawer();
                                    }
                                }
                        );
                    }
                }, 600);
                break;
            // Reached after startBackendPurchase: the backend has accepted the purchase, so the
            // SDK purchase runs next.
            case PROVISIONING_STATE_PURCHASE:
                provisioningState = PROVISIONING_STATE_NONE;
                sdkPurchase2();
                break;

            default:
                break;
        }
    }

    /**
     * The state is set before the listener is registered, so the next onSuccess2 takes the
     * purchase branch.
     */
    public final void startBackendPurchase(){
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "backendPurchase()");
        }
        provisioningState = PROVISIONING_STATE_PURCHASE;
        RetroApiHelper.setListener(this);
        RetroApiHelper.purchase(this.getApplicationContext());
    }
    public final void sdkPurchase2(){
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "sdkPurchase()");
        }
        String userProvisioningId = dataStorage.getUserProvisioningId();
        VpnConnectionManager vpnConnectionManager = VpnConnectionManager.getInstance(this.getApplicationContext());
        // The provisioning id is passed as both the first and the third argument.
        vpnConnectionManager.purchase(userProvisioningId, 0, userProvisioningId);
    }

    /**
     * Only unregisters the listener; provisioningState keeps its value and no error UI is shown.
     */
    @Override
    public void onError2(int statusCode) {
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "NoInternetBoarding onError() P_id: " + dataStorage.getUserProvisioningId() +
                    " Flow_Type: " + dataStorage.getMscFlowType() + "  CSPClientId: " + dataStorage.getCspClientId());
        }

        RetroApiHelper.setListener(null);
    }

    /**
     * Chains coachmarks: dismissing type 2 shows type 3 on the button pointer; dismissing type 3
     * shows type 4 only for non-premium users; any other dismissal removes the overlay. A
     * non-premium user sees 2, 3, 4 in turn, a premium user sees 2, 3.
     */
    @Override
   public void onDismiss() {
        if (CoachmarkManager.getType() == 2) {
            CoachmarkManager.show(this, findViewById(R.id.coachMarkBtnPointerView), 3);
            CoachmarkManager.setDismissListener(this);
            return;
        }
        if(!(StickyNotificationUtils.isPremium(this)) && (CoachmarkManager.getType() == 3)){
            CoachmarkManager.show(this, findViewById(R.id.coachMarkPointerView), 4);
            CoachmarkManager.setDismissListener(this);
            return;
        }
        CoachmarkManager.dismiss((ViewGroup) getWindow().getDecorView().getRootView());
    }

    /**
     * The remaining-data label is shown only for a provisioned, non-premium user; the null checks
     * cover a layout in which the view is absent.
     */
    public final void updateRemainingDataVisibility() {
        String provisioningId = PolicyPreferenceStore.getInstance(getApplicationContext()).getUserProvisioningId();
        if (!TextUtils.isEmpty(provisioningId) && !StickyNotificationUtils.isPremium(getApplicationContext())) {
            final View remainingDataView = findViewById(R.id.tvRemainingData);
            if (remainingDataView != null) {
                remainingDataView.setVisibility(View.VISIBLE);
            }
        } else{
            final View remainingDataView = findViewById(R.id.tvRemainingData);
            if (remainingDataView != null) {
                remainingDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * These values only need to differ from each other; onSuccess2 compares against them.
     */
    private static final int PROVISIONING_STATE_NONE = -1;
    private static final int PROVISIONING_STATE_INITIATE = 1;
    private static final int PROVISIONING_STATE_PURCHASE = 5;

    /**
     * Set by onActivityResult so that the onResume which follows returns after the connectivity
     * checks, before the activation redirect and the intent handling.
     */
    public boolean skipNextResume = false;
    /**
     * Written by startProvisioning and startBackendPurchase and read in onSuccess2; NONE means no
     * response is expected.
     */
    public int provisioningState = PROVISIONING_STATE_NONE;

    /**
     * Chooses between three layouts: hideAllFrameviews hides both the container and the panel,
     * noInternetMode shows the panel, and otherwise the container returns. For example, (false,
     * true, false, true) gives the server-error panel with the check-connection link hidden and a
     * server-error toast.
     */
    public final void setNoInternetState(final boolean hideAllFrameviews,
                                    final boolean noInternetMode,
                                    final boolean noNetwork,
                                    final boolean toastErrorMessage) {
        // Posted to the UI thread because callers include activation callbacks as well as UI code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hideAllFrameviews) {
                    findViewById(R.id.fl_container).setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);
                    return;
                }

                if (noInternetMode) {
                    findViewById(R.id.fl_container).setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    ImageView ivNoInternetImage = (ImageView) findViewById(com.zenrivio.baseuiframework.R.id.ivNoInternetImage);
                    TextView tvNoInternetTitle = (TextView) findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetTitle);
                    TextView tvNoInternetContent = (TextView) findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetContent);
                    TextView tvCheckConnection = (TextView) findViewById(com.zenrivio.baseuiframework.R.id.tvCheckConnection);

                    // noNetwork only picks the panel's image and text; it has no effect unless
                    // noInternetMode is true.
                    if (noNetwork) {
                        ivNoInternetImage.setImageResource(com.zenrivio.baseuiframework.R.drawable.ic_no_internet);
                        tvNoInternetTitle.setText(getString(com.zenrivio.baseuiframework.R.string.page_no_internet_title));
                        tvNoInternetContent.setText(getString(com.zenrivio.baseuiframework.R.string.page_no_internet_text));
                        tvCheckConnection.setVisibility(View.VISIBLE);
                        if (toastErrorMessage) {
                            ToastUtil.makeText(MainActivity.this,
                                    getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //If server error
                        ivNoInternetImage.setImageResource(com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                        tvNoInternetTitle.setText(getString(com.zenrivio.baseuiframework.R.string.page_server_error_title));
                        tvNoInternetContent.setText(getString(com.zenrivio.baseuiframework.R.string.page_server_error_text));
                        tvCheckConnection.setVisibility(View.GONE);
                        if (toastErrorMessage) {
                            ToastUtil.makeText(MainActivity.this, getString(com.zenrivio.baseuiframework.R.string.page_server_error_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    findViewById(R.id.fl_container).setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    public final void addHomeFragment(){
            FragmentManager fm = getSupportFragmentManager();
            HomeFragment homeFragment = new HomeFragment();
            FragmentTransaction ft = fm.beginTransaction();
            // The "HomeFragment" tag is how every later lookup in this activity finds the
            // fragment.
            ft.add(R.id.fl_container, homeFragment, "HomeFragment");
            ft.commit();
    }
    /**
     * Resumes the screen: it rebuilds the drawer, restarts the sticky notification after the first
     * landing, refreshes the remaining-data label and runs the captive portal check, then decides
     * whether activation must run and handles any messaging intent.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "onResume() P_id: " + dataStorage.getUserProvisioningId() +
                    " Flow_Type: " + dataStorage.getMscFlowType() + "  CSPClientId: " + dataStorage.getCspClientId());
        }

        // rebuild the drawer so its items are current
        initDrawer();
        // Called on the adapter that initDrawer has just created.
        drawerAdapter.notifyDataSetChanged();
        if(!dataStorage.isFirstTimeLanding()){
            StickyNotificationUtils.restartStickyIfNeeded(this);
        }
        final String provisioningId = PolicyPreferenceStore.getInstance(getApplicationContext()).getUserProvisioningId();

        if (!TextUtils.isEmpty(provisioningId) && !StickyNotificationUtils.isPremium(getApplicationContext())) {
            // Same rule as updateRemainingDataVisibility, without the null check on the view.
            findViewById(R.id.tvRemainingData).setVisibility(View.VISIBLE);
        } else{
            findViewById(R.id.tvRemainingData).setVisibility(View.GONE);
        }

        if (DeviceUtils2.isNetworkAvailable(this)) {
            if (DeviceUtils2.isSafeConnectActive(this)) {
                CaptivePortalCheck.getInstance(this).check();
            }
        }

        // Consumed once, so only the resume directly after onActivityResult's activation start is
        // cut short.
        if(skipNextResume) {
            skipNextResume = false;
            return;
        }

        // Flow type 1 without a provisioning id opens the activation web screen, with request code
        // 33; onActivityResult then starts activation for that flow.
        if (TextUtils.isEmpty(dataStorage.getUserProvisioningId())
                && dataStorage.getMscFlowType() == 1) {
            ActivationWebPage.setTriggerFrom("Auto");
            startActivityForResult(MSCIntents.SHOW_ACTIVATION_WEB_SCREEN
                    .toIntent(this)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 33);
        } else if (TextUtils.isEmpty(dataStorage.getUserProvisioningId())
                || TextUtils.isEmpty(dataStorage.getCspClientId())) {
            // With either id missing, the error page variant follows connectivity.
            // retryProvisioning then repeats the connectivity checks itself and starts activation
            // when it can.
            if (DeviceUtils2.isNetworkAvailable(this)) {
                if (DeviceUtils2.isSafeConnectActive(this)) {
                    CaptivePortalCheck.getInstance(this).check();
                    setNoInternetState(false, true, true,false);
                } else {
                    setNoInternetState(false, true, false,false);
                }
            } else {
                //initNoIntenet Screen
                setNoInternetState(false, true, true,false);
            }
            // For example, with a network present and isSafeConnectActive false, the server-error
            // panel is shown and retryProvisioning then opens the progress dialog and starts
            // activation.
            retryProvisioning();
        }

        String trigger = getIntent().getStringExtra("TRIGGER");
        if (trigger != null && !trigger.isEmpty()) {
            // A messaging trigger names a screen as an intent action.
            if (trigger.equalsIgnoreCase("MESSAGING")) {
                String screen = getIntent().getStringExtra("SCREEN");

                // The extra is removed and the intent is replaced before the launch, so a later
                // resume does not open the same screen again.
                getIntent().removeExtra("TRIGGER");
                setIntent(new Intent());

                // Limiting the intent to this package and resolving it first means an unknown
                // action is ignored instead of failing in startActivity.
                Intent intent = new Intent(screen).setPackage(this.getPackageName());
                ResolveInfo resolveInfo = this.getPackageManager().resolveActivity(intent, 0);

                if (resolveInfo != null) {
                    // Any resolvable screen other than the upgrade one is opened directly; the
                    // upgrade screen is opened only for non-premium users.
                    if (StickyNotificationUtils.isNullOrEmpty(screen)|| !screen.equals(String.valueOf(MSCIntents.SHOW_UPGRADE_TO_PREMIUM))) {
                        startActivity(intent);
                    } else {
                        if (!StickyNotificationUtils.isPremium(getApplicationContext())) {
                            startActivity(MSCIntents.SHOW_UPGRADE_TO_PREMIUM
                                    .toIntent(this));
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides the next activation step from connectivity and the stored ids: no network, or
     * isSafeConnectActive true, shows the no-internet panel with a toast; otherwise an empty CSP
     * client id starts activation from CSP, and failing that an empty provisioning id fetches one.
     * When both ids exist, only the progress dialog and the referrer start happen.
     */
    public final void retryProvisioning(){
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "NoInternetBoarding retryProvisioning() P_id: " + dataStorage.getUserProvisioningId() +
                    " Flow_Type: " + dataStorage.getMscFlowType() + "  CSPClientId: " + dataStorage.getCspClientId());
        }
            if (DeviceUtils2.isNetworkAvailable(this)) {
                if(DeviceUtils2.isSafeConnectActive(this)){
                    CaptivePortalCheck.getInstance(this).check();
                    setNoInternetState(false, true, true,true);
                } else {
                    showProgressDialog();
                    // The install referrer manager is started before activation begins.
                    InstallReferrerManager.getInstance(this).start();
                    ActivationHelper activationHelper = new ActivationHelper(this, getApplicationContext());
                    if (TextUtils.isEmpty(dataStorage.getCspClientId())) {
                        // The boolean argument is true only for flow type 1.
                        activationHelper.startActivationFromCsp(dataStorage.getMscFlowType() == 1);
                    } else if (TextUtils.isEmpty(dataStorage.getUserProvisioningId())) {
                        activationHelper.startActivationToFetchProvisioningId(dataStorage.getMscFlowType() == 1);
                    }
                }
            } else {
                //initNoIntenet Screen
                setNoInternetState(false, true, true,true);
            }
    }
    /**
     * Dismisses the VPN dialog or coachmark fragment when the activity pauses; isAdded keeps a
     * fragment that was never shown from being dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (vpnDialogFragment != null && vpnDialogFragment.isAdded()) {
            vpnDialogFragment.dismiss();
        }
        if (secondaryFragment != null && secondaryFragment.isAdded()) {
            secondaryFragment.dismiss();
        }
    }
    /**
     * Called before onResume when returning from a screen started for a result; this is why
     * skipNextResume can stop the resume that follows from relaunching activation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "onActivityResult(), onActivityResult.requestCode = " + requestCode + ", resultCode = " + resultCode);
        }
        // Flow type 1 still without a provisioning id: both views are hidden, activation starts
        // behind a progress dialog, and it uses the same CSP-first order as retryProvisioning.
        if (dataStorage.getMscFlowType() == 1 && TextUtils.isEmpty(dataStorage.getUserProvisioningId())) {
            setNoInternetState(true, false, false,false);
            skipNextResume = true;
            showProgressDialog();
            ActivationHelper activationHelper = new ActivationHelper(this, getApplicationContext());
            if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                LoggerFacade.debug(LOG_TAG, "NoInternetBoarding onActivityResult() P_id: " + dataStorage.getUserProvisioningId() +
                        " Flow_Type: " + dataStorage.getMscFlowType() + "  CSPClientId: " + dataStorage.getCspClientId());
            }
            if (TextUtils.isEmpty(dataStorage.getCspClientId())) {
                activationHelper.startActivationFromCsp(true);
            } else {
                activationHelper.startActivationToFetchProvisioningId(true);
            }
        } else {
            // Every other result goes to HomeFragment, if attached, so fragment-started screens
            // still get their results.
            HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
            if(fragment !=null){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Request codes 33 and 31 may carry an activation outcome; a success targeting MyAccount
        // opens that screen with the activation_type extra.
        if (((requestCode == 33) || (requestCode == 31)) && (data != null)) {
            String activationStatus = data.getStringExtra("Activation");
            String target = data.getStringExtra("Target");
            if ("success".equalsIgnoreCase(activationStatus) && "MyAccount".equalsIgnoreCase(target)) {
                Intent myAccountIntent = MSCIntents.SHOW_MY_ACCOUNT_SCREEN.toIntent(this);
                myAccountIntent.putExtra("activation_type", true);
                // FLAG_ACTIVITY_FORWARD_RESULT passes any result the new screen returns on to this
                // activity's own caller.
                myAccountIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(myAccountIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first; otherwise the default handling runs and finishAffinity
        // closes every activity in this task's affinity.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            super.onBackPressed();
            finishAffinity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 99: {
                // Request 99 counts each result, granted or not, and then reapplies protection
                // rules.
                dataStorage.setLocationPermissionAskedCount(dataStorage.getLocationPermissionAskedCount() + 1);
                if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                    LoggerFacade.debug(LOG_TAG, "onRequestPermissionsResult MY_PERMISSIONS_REQUEST_LOCATION");
                }

                ProtectionRules.applyCurrentRules(this.getApplicationContext());
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Builds the drawer in a fixed order, which fixes the positions used in onDrawerItemClick: My
     * Account 0, App Protection 1, Activity Log 2, Settings 3, Help 4, Rate 5, then Share at 6
     * when branding allows, and About last at 6 or 7.
     */
    public final void refreshDrawerListItems() {
        LoggerFacade.debug(LOG_TAG,"refreshDrawerListItems called");
        drawerItems = new ArrayList<>();

        drawerItems.add(new DrawerItem(getString(R.string.my_account), R.drawable.selector_nav_my_account, true, false));
        drawerItems.add(new DrawerItem(getString(R.string.app_level_protection), R.drawable.selector_nav_app_level_protection, false, false));
        drawerItems.add(new DrawerItem(getString(R.string.activity_log), R.drawable.selector_nav_activity_log, true, false));
        drawerItems.add(new DrawerItem(getString(R.string.settings), R.drawable.selector_nav_settings, false, false));
        drawerItems.add(new DrawerItem(getString(R.string.help), R.drawable.selector_nav_help, false, true));
        drawerItems.add(new DrawerItem(getString(R.string.rate_app), R.drawable.selector_nav_rate_us, false, false));

        if (BrandingPrefs.getInstance(this).isShowShareApp()) {
            LoggerFacade.debug(LOG_TAG, "refreshDrawerListItems showing shareApp feature");
            drawerItems.add(new DrawerItem(getString(R.string.share_this_app), R.drawable.selector_nav_share, false, false));
        }

        drawerItems.add(new DrawerItem(getString(R.string.about), R.drawable.selector_nav_about, false, true));
    }

    /**
     * Opens the shared web view screen with the Help title and the help URL stored in
     * PolicyPreferenceStore.
     */
    public final void openHelpPage() {
        Intent helpIntent = MSCIntents
                .SHOW_WEB_VIEW_SCREEN
                .toIntent(this)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        helpIntent.putExtra("webViewTitle", getString(R.string.help));
        helpIntent.putExtra("webViewURL", PolicyPreferenceStore.getInstance(getApplicationContext()).getHelpUrl());
        startActivity(helpIntent);
    }

    /**
     * Opens the system share chooser with a plain-text message; any exception is logged, and the
     * drawer is closed in both cases.
     */
    public final void sharebApp() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject, getString(R.string.app_name_full)));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message, getString(R.string.app_name), getString(R.string.organisation_name)) + " - https://download.example/app");
            sharingIntent.setType("text/plain");

            String shareTitle = getString(R.string.share_title);
            sharingIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
            startActivity(Intent.createChooser(sharingIntent, shareTitle));
        } catch (Exception ex) {
            if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                LoggerFacade.debug(LOG_TAG, "onListItemClick position: 7 share exception: " + ex);
            }
        }

        drawerLayout.closeDrawer(drawerList);
    }
    //Activation
    public final void fetchProvisioningInfo() {
        // Registers a CSP listener whose callbacks post to the UI thread. refresh completes the
        // flow through proceedToFinish2, then removes the listener through the same helper.
        final ActivationHelper cspHelper = new ActivationHelper(this, getApplicationContext());
        // reportError is left empty, so only refresh ends this flow and closes the progress
        // dialog.
        cspHelper.setCspListener(new CspListener() {
                    @Override
                    public void reportError(String s) {
                    }

                    @Override
                    public void updateProtectionRules() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Protection rules are reapplied on the UI thread whenever the CSP
                                // policy asks for it.
                                ProtectionRules.applyCurrentRules(MainActivity.this.getApplicationContext());
                            }
                        });
                    }

                    @Override
                    public void refresh() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(LOG_TAG, "fetchProvisioningInfoAndCspPolicy ");
                                }
                                proceedToFinish2();
                                // The listener is removed only after proceedToFinish2 has run, so
                                // exactly one refresh completes the flow.
                                cspHelper.removeCspListener();
                            }
                        });
                    }
                });
    }

    /**
     * A logged-in user goes straight to proceedToFinish2 whatever the result; otherwise the
     * progress dialog closes and the result picks a dialog: 1 gives the success dialog, whose OK
     * fetches provisioning info; 3 gives the limit-exceeded error; any other value gives the
     * not-found error. Retry on either error dialog clears the CSP client id and reruns
     * retryProvisioning.
     */
    @Override
    public void onActivationStatus(int result) {
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "proceedToFinish() called, activationStatus = " + result);
        }
        if (dataStorage.isUserLoggedIn()) {
            proceedToFinish2();
        } else {
            dismissProgressDialog();
            switch (result) {
                case 1:
                    showActivationDialog(VPNDialogItem.VPNDialog.DLG_ACTIVATION_COMPLETED.getId(),
                            getString(R.string.activation_code_success),
                            getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                            com.zenrivio.safeconnect.registration.R.drawable.ic_checkmark_success);
                    break;
                case 3:
                    showActivationDialogWithSubtitle(VPNDialogItem.VPNDialog.DLG_ACTIVATION_ERROR.getId(),
                            getString(R.string.activation_code_limit_exceeded),
                            getString(R.string.retry),
                            getString(R.string.activation_code_failed_try_later),
                            com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                    break;
                default:
                    showActivationDialogWithSubtitle(VPNDialogItem.VPNDialog.DLG_ACTIVATION_ERROR.getId(),
                            getString(R.string.activation_code_not_found),
                            getString(R.string.retry),
                            getString(R.string.activation_code_failed_try_later),
                            com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                    break;
            }
        }
    }

}
