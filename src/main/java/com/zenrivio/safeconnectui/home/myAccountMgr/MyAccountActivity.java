/*
 * Shows the user's account screen: email, subscription tier, protected-device count and a list of
 * registered devices, loaded by a provisioning-info request each time the screen resumes. Taps on
 * the device list open rename, remove or sign-out dialogs. These dialogs store the target device
 * id and new name in PolicyPreferenceStore and then start a RetroApiHelper request. The field
 * requestType records which request is in flight, and the shared callbacks onSuccess2 and onError2
 * branch on it, so every request sets it before its reply can arrive. Removing the current device
 * chains into registering it again, and a VpnConnectionManager session callback then shows the
 * final signed-out or removed dialog.
 */
package com.zenrivio.safeconnectui.home.myAccountMgr;

import app.account.dialog.CancelSubscriptionDialog;
import app.account.dialog.DeviceItem;
import app.account.dialog.DeviceListAdapter;

import app.activation.ActivationListener;
import app.activation.ProvisioningIdManager;
import app.activation.RetroApiHelper;

import app.dialog.ProgressAlertDialog;
import app.dialog.VpnPrimaryDialogFragment;

import branding.ImageUrlResolver;

import listeners.DialogActionListener;

import csp.CspClientManager;
import csp.CspListener;

import dialogs.ConfirmationDialog;
import dialogs.DeviceOptionsDialog;
import dialogs.RenameDeviceDialog;

import base.BaseDialogFragment;

import listeners.DeviceActionListener;
import listeners.DialogCallback;

import app.logging.LoggerFacade;

import app.network.DeviceUtils2;

import subscription.SubscriptionUtils;

import systemnotify.SystemNotifier;

import fonts.FontUtils;
import app.ui.ToastUtil;

import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnStateCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.baseuiframework.activityManager.BaseActivity;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.baseuiframework.model.VPNDialogItem.VPNDialog;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexLogsResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.Device;
import com.zenrivio.safeconnect.framework.retrofit.response.ProvisionInfoResponse;
import com.zenrivio.safeconnect.registration.screens.ActivationWebPage;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.settingsActivityMgr.ConfirmationDialogData;
import com.zenrivio.safeconnectui.home.settingsActivityMgr.RenameDialogData;
import com.zenrivio.safeconnectui.service.ProtectionRules;

import java.io.File;
import java.util.ArrayList;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, DeviceActionListener, ActivationListener, CspListener {
    private final String TAG = "MyAccountActivity";
    private TextView emailView;
    private TextView subscriptionTypeView;
    private TextView devicesProtectedView;
    private TextView deleteAccountView;
    /**
     * Rows backing deviceAdapter, rebuilt by bindAccountInfo and trimmed on removal; positions
     * handed in by the adapter and dialogs index into this list.
     */
    private ArrayList<DeviceItem> devices;
    private RelativeLayout noInternetLayout;
    /**
     * Null whenever no progress dialog is up; both show helpers check it so only one is created,
     * and dismissProgress resets it to null.
     */
    private ProgressAlertDialog progressDialog = null;
    /**
     * Result handed to setResult on back press: 32 by default, 0 when the launching intent carries
     * activation_type true, and reset to 32 when the cancellable progress is cancelled.
     */
    private int resultCode;
    private DeviceListAdapter deviceAdapter;
    private FragmentManager fragmentManager;
    // 1 provisioning info, 2 update device, 3 remove device, 4 anonymous activation, 5 add device
    private int requestType = -1;
    /**
     * Index into devices of the row being renamed or removed; onSuccess2 cases 2 and 3 read it to
     * update or drop that row.
     */
    private int selectedPosition = -1;
    /**
     * True when removal came from the sign-out link and false when it came from the remove option;
     * it picks the message shown once re-registration completes.
     */
    private boolean signOutFlow = true;
    /**
     * Most recently shown dialog fragment, dismissed in onPause.
     */
    private BaseDialogFragment currentDialog;
    private LinearLayout coBrandingLayout;
    private TextView offeredByTitleView;
    private TextView offeredByView;
    private ImageView partnerLogoView;
    /**
     * Warning text shown only while the device list is longer than the stored maximum device
     * count.
     */
    private TextView maxDevicesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setBackButtonVisibility(View.GONE);
        // The title stays empty for a logged-out user; onSuccess2 sets it once provisioning info
        // confirms a real account.
        if (PolicyPreferenceStore.getInstance(this).isUserLoggedIn()) {
            setTitleText(getString(R.string.my_account));
        } else {
            setTitleText("");
        }
        // Default result; for example, extras with activation_type true give 0, while false or a
        // missing key keep 32.
        resultCode = 32;

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            if (bundle.containsKey("activation_type")) {
                boolean type = bundle.getBoolean("activation_type", false);
                resultCode = (type ? 0 : 32);
            }
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "OnCreate MyAccountResult = " + resultCode);
            }
        }
        // Must exist before initViews, whose updateDeviceLimitVisibility reads devices.size(), and
        // before setupDeviceList hands it to the adapter.
        devices = new ArrayList<>();
        initViews();
        setupDeviceList();
        initNoInternetView();
        // Kept for the dialog helpers, which show every fragment through it.
        fragmentManager = getSupportFragmentManager();

        // In right-to-left locales the toolbar back arrow is mirrored by a 180-degree turn about
        // the Y axis.
        if (DeviceUtils2.isRtlLocale()) {
            View view = findViewById(R.id.incPrimaryToolBar).findViewById(com.zenrivio.baseuiframework.R.id.ivBackToolbarPrimary);
            view.setRotationY(180);
        }

    }

    /**
     * Provisioning info is reloaded every time the screen returns to the foreground, and branding
     * is re-read with it, except while a rename or removal (requestType 2 or 3) is pending, when
     * only the progress dialog is shown again. onCreate itself makes no request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (requestType != 2 && requestType != 3) {
            fetchProvisioningInfo(false, false);
        } else {
            showProgressForLoading();
        }
        // Runs on every resume, so branding flags and the partner logo changed while the screen
        // was away are picked up.
        initCoBranding();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the progress dialog while the screen is hidden; onResume shows it again if a
        // rename or removal is still pending.
        dismissProgress();
    }

    private void setupDeviceList() {
        RecyclerView recyclerView = findViewById(R.id.rvDevices);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the list does not take part in nested scrolling and the
        // enclosing layout handles it.
        recyclerView.setNestedScrollingEnabled(false);
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "devicesDetailsList size: " + devices.size());
        }

        // The adapter is given this activity as its DeviceActionListener, so row taps come back to
        // onDeviceItemClick.
        deviceAdapter = new DeviceListAdapter(this, devices, this);
        recyclerView.setAdapter(deviceAdapter);
    }

    private void initViews() {
        TextView signOutBtv = findViewById(R.id.tvSignOut);
        signOutBtv.setTypeface(FontUtils.getTypeface(this));
        signOutBtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the row whose id matches this device, ignoring case; the last match wins,
                // for example ids [a, B, c] with current id b give selectedPosition 1. If nothing
                // matches, selectedPosition keeps its earlier value.
                String currentDeviceId = DeviceUtils2.getDeviceId(MyAccountActivity.this);
                for (int i = 0; i < devices.size(); i++) {
                    DeviceItem device = devices.get(i);
                    if (device.getDeviceId().equalsIgnoreCase(currentDeviceId)) {
                        selectedPosition = i;
                    }
                }
                // The true flag makes the confirmation set signOutFlow, so the final dialog reads
                // as signed out rather than device removed.
                showDeleteDeviceConfirmation(true, selectedPosition, getString(R.string.signout_device_warning),
                        getString(R.string.sign_out));
            }
        });
        emailView = findViewById(R.id.tvEmailAddress);
        emailView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        TextView subscriptionIdTitleBtv = findViewById(R.id.tvSubscriptionTypeTitle);
        subscriptionIdTitleBtv.setTypeface(FontUtils.getTypeface(this));
        subscriptionTypeView = findViewById(R.id.tvSubscriptionType);
        subscriptionTypeView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        TextView devicesProtectedTitleBtv = findViewById(R.id.tvDevicesProtectedTitle);
        devicesProtectedTitleBtv.setTypeface(FontUtils.getTypeface(this));
        devicesProtectedView = findViewById(R.id.tvDevicesProtected);
        devicesProtectedView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        TextView devicesDetailsBtv = findViewById(R.id.tvDevicesTitle);
        devicesDetailsBtv.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        maxDevicesView = findViewById(R.id.tvMaxDevices);
        maxDevicesView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        // The list is still empty here, so the limit text stays hidden unless the stored maximum
        // is negative.
        updateDeviceLimitVisibility();
        // Account content stays hidden until provisioning info succeeds;
        // showNetworkErrorState(false, …) and onSuccess2 reveal it.
        findViewById(R.id.myAccountView).setVisibility(View.GONE);

        deleteAccountView = findViewById(R.id.tvDeleteAccount);
        deleteAccountView.setOnClickListener(this::onDeleteAccountClick);
    }

    /**
     * Sends the provisioning-info request only when the network is up; offline it shows the error
     * page instead. isRetry only decides whether a toast accompanies that page, and canCancel
     * picks the cancellable progress dialog.
     */
    private void fetchProvisioningInfo(boolean isRetry, boolean canCancel) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "fetchProvisioningInfo called...");
        }
        boolean connectivity = DeviceUtils2.isNetworkAvailable(this);
        if (connectivity) {
            // Set before the request so the reply is routed to case 1 of onSuccess2 or onError2.
            requestType = 1;
            if (canCancel) {
                showCancellableProgress();
            } else {
                showProgressForLoading();
            }
            // Registers for both CSP callbacks and RetroApiHelper replies; onSuccess2 and onError2
            // clear the RetroApiHelper listener when the reply arrives.
            CspClientManager.setListener(this);
            RetroApiHelper.setListener(this);
            RetroApiHelper.fetchProvisionInfo(getApplicationContext());
        } else {
            showNetworkErrorState(true, true, isRetry);
        }
    }

    private void showCancellableProgress() {
        // Created only when no progress dialog exists. Its cancel button resets resultCode to 32
        // and leaves through onBackPressed, which hands that result back.
        if (progressDialog == null) {
            progressDialog = ProgressAlertDialog.createWithListeners(this, getString(com.zenrivio.baseuiframework.R.string.popup_page_loading_title), getString(com.zenrivio.baseuiframework.R.string.popup_page_processing_text),
                    true, false, null, getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resultCode = 32;
                            onBackPressed();
                        }
                    });
            progressDialog.show();
        }
    }

    private void initNoInternetView() {
        noInternetLayout = findViewById(com.zenrivio.baseuiframework.R.id.rlNoInternet);

        TextView title = findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetTitle);
        title.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        TextView content = findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetContent);
        content.setTypeface(FontUtils.getTypeface(this), Typeface.NORMAL);

        TextView checkConnection = findViewById(com.zenrivio.baseuiframework.R.id.tvCheckConnection);
        checkConnection.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        // Opens the system Wi-Fi settings so the user can reconnect.
        checkConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
            }
        });

        Button tryAgain = findViewById(com.zenrivio.baseuiframework.R.id.btnTryAgain);
        tryAgain.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing isRetry true means a still-offline device gets a toast on top of the
                // unchanged error page.
                fetchProvisioningInfo(true, false);
            }
        });
    }

    /**
     * Posts to the UI thread so request callbacks can call it. showError false hides the error
     * page and reveals the account view. isNetworkError picks offline or server-error imagery and
     * decides whether the check-connection link appears, and retry adds a toast.
     */
    private void showNetworkErrorState(boolean showError, boolean isNetworkError, boolean retry) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showError) {
                    findViewById(R.id.myAccountView).setVisibility(View.GONE);

                    noInternetLayout.setVisibility(View.VISIBLE);
                    if (isNetworkError) {
                        ((ImageView) findViewById(com.zenrivio.baseuiframework.R.id.ivNoInternetImage)).setImageResource(com.zenrivio.baseuiframework.R.drawable.ic_no_internet);
                        ((TextView) findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetTitle)).setText(getString(com.zenrivio.baseuiframework.R.string.page_no_internet_title));
                        ((TextView) findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetContent)).setText(getString(com.zenrivio.baseuiframework.R.string.page_no_internet_text));
                        // Only the offline variant offers the Wi-Fi settings link; the
                        // server-error variant hides it.
                        findViewById(com.zenrivio.baseuiframework.R.id.tvCheckConnection).setVisibility(View.VISIBLE);

                        if (retry) {
                            ToastUtil.makeText(MyAccountActivity.this, getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ((ImageView) findViewById(com.zenrivio.baseuiframework.R.id.ivNoInternetImage)).setImageResource(com.zenrivio.baseuiframework.R.drawable.ic_error);
                        ((TextView) findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetTitle)).setText(getString(com.zenrivio.baseuiframework.R.string.page_server_error_title));
                        ((TextView) findViewById(com.zenrivio.baseuiframework.R.id.tvNoInternetContent)).setText(getString(com.zenrivio.baseuiframework.R.string.page_server_error_text));
                        findViewById(com.zenrivio.baseuiframework.R.id.tvCheckConnection).setVisibility(View.GONE);
                        if (retry) {
                            ToastUtil.makeText(MyAccountActivity.this, getString(com.zenrivio.baseuiframework.R.string.page_server_error_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    noInternetLayout.setVisibility(View.GONE);
                    findViewById(R.id.myAccountView).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The signOut argument is whether the selected row is this device, as passed by the
     * confirmation dialog; the device id itself is read from PolicyPreferenceStore by the request.
     * When offline, a dialog is shown and requestType is left unchanged.
     */
    private void signOutAndRemoveDevice(boolean signOut) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "signOutAndRemoveDevice called" + " P_id: " + PolicyPreferenceStore.getInstance(this).getUserProvisioningId() + "  prev_p_id: " + PolicyPreferenceStore.getInstance(this).getUserPreviousProvisioningId() + "  google_p_id: " + PolicyPreferenceStore.getInstance(this).getUserProvisioningIdFromGoogle());
        }
        boolean connectivity = DeviceUtils2.isNetworkAvailable(this);
        if (connectivity) {
            // Setting 3 also makes onResume keep the progress dialog rather than refetch while the
            // removal is pending.
            requestType = 3;
            showProgressForLoading();
            RetroApiHelper.setListener(this);
            RetroApiHelper.removeDevice(getApplicationContext(), signOut);
        } else {
            showDialog(VPNDialog.DLG_GENERIC_NETWORK_ERROR.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
        }
    }

    /**
     * Sends the rename stored by the rename dialog (device id and display name in
     * PolicyPreferenceStore); requestType 2 routes the reply back to case 2.
     */
    private void updateDevice() {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "updateDevice called...");
        }
        boolean connectivity = DeviceUtils2.isNetworkAvailable(this);
        if (connectivity) {
            requestType = 2;
            showProgressForLoading();
            RetroApiHelper.setListener(this);
            RetroApiHelper.updateDevice(getApplicationContext());
        } else {
            showDialog(VPNDialog.DLG_GENERIC_NETWORK_ERROR.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
        }
    }

    /**
     * The primary button removes the device, through a confirmation that is not a sign-out, and
     * the secondary button opens the rename dialog for the same row.
     */
    private void showRenameDeleteDialog(final int position) {
        currentDialog = DeviceOptionsDialog.newInstance(getString(R.string.rename_device),
                getString(R.string.remove_device),
                new DialogCallback() {
                    @Override
                    public void onPrimaryClick() {
                        showDeleteDeviceConfirmation(false, position, getString(R.string.remove_device_warning, getString(R.string.app_name_short)),
                                getString(R.string.remove));
                    }

                    @Override
                    public void onSecondaryClick() {
                        showRenameDialog(position);
                    }
                });
        currentDialog.show(fragmentManager, "renameDelete dialog");

    }

    /**
     * The primary button only closes the dialog; the secondary button validates and submits the
     * new name.
     */
    private void showRenameDialog(final int position) {
        currentDialog = RenameDeviceDialog.newInstance(new RenameDialogData(1,
                        getString(R.string.rename_device), devices.get(position).getDisplayName(), getString(R.string.rename),
                        getString(R.string.cancel)),
                new DialogCallback() {
                    @Override
                    public void onPrimaryClick() {
                        RenameDeviceDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onSecondaryClick() {
                        String newName = RenameDeviceDialog.getInstance().getDialogData().getPendingName();
                        // An empty name keeps the dialog open with an error, and no request is
                        // made.
                        if (TextUtils.isEmpty(newName)) {
                            RenameDeviceDialog.getInstance().showError(getString(R.string.invalid_device_name));
                        } else {
                            String deviceId = DeviceUtils2.getDeviceId(MyAccountActivity.this);
                            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                LoggerFacade.debug(TAG, "device, rename, position = " + position
                                        + ", current deviceId = " + deviceId + ", update the deviceId = "
                                        + devices.get(position).getDeviceId());
                            }
                            selectedPosition = position;
                            String currentDeviceId = devices.get(position).getDeviceId();
                            // The id and name go into preferences first, because the update
                            // request and onSuccess2 case 2 read them from there.
                            PolicyPreferenceStore.getInstance(MyAccountActivity.this).setDeviceIdToModify(currentDeviceId);
                            PolicyPreferenceStore.getInstance(MyAccountActivity.this).setDeviceDisplayName(newName);
                            RenameDeviceDialog.getInstance().dismiss();
                            // Keeps the soft keyboard hidden after the text field's dialog closes.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            updateDevice();
                        }
                    }
                });
        currentDialog.show(fragmentManager, "rename dialog");

    }

    /**
     * The secondary button confirms. It records whether this is a sign-out and which row is
     * affected, stores that row's id for the request, and then removes the device.
     */
    private void showDeleteDeviceConfirmation(final boolean signout, final int position, String title, String primaryAction) {
        currentDialog = ConfirmationDialog.newInstance(new ConfirmationDialogData(
                        11, title, primaryAction,
                        getString(R.string.cancel)),
                new DialogCallback() {
                    @Override
                    public void onPrimaryClick() {
                    }

                    @Override
                    public void onSecondaryClick() {
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "device, delete, position = " + position);
                        }
                        signOutFlow = signout;
                        selectedPosition = position;
                        String deviceId = devices.get(position).getDeviceId();
                        PolicyPreferenceStore.getInstance(MyAccountActivity.this).setDeviceIdToModify(deviceId);
                        // Passing whether the row is this device lets onSuccess2 case 3 choose
                        // between re-registering this device and just dropping the row.
                        signOutAndRemoveDevice(devices.get(position).isCurrentDevice());
                    }
                });
        currentDialog.show(fragmentManager, "confirmation dialog");
    }

    /**
     * Non-cancellable progress; an existing dialog of either kind is reused, not replaced.
     */
    private void showProgressForLoading() {
        if (progressDialog == null) {
            progressDialog = ProgressAlertDialog.create(this, getString(com.zenrivio.baseuiframework.R.string.popup_page_processing_text), null, true, false);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Skipped while finishing, and progressDialog is cleared only if it was actually showing.
        if (!isFinishing()) {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onSuccess2(Object obj) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "MSC.RetroAPI.success.result = " + obj + ", requestType = " + requestType);
        }

        // These response objects are ignored before any state changes, so requestType and the
        // progress dialog stay as they were.
        if (obj instanceof FenriVexLogsResponse) {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "MSC.RetroAPI.success.got bad response, ignore...");
            }
            return;
        }
        // A removal keeps its listener and progress dialog because success may chain into
        // re-registration. An anonymous activation (4) keeps the progress dialog until the session
        // callback dismisses it.
        if (requestType != 3) {
            RetroApiHelper.setListener(null);
            if (requestType != 4) {
                dismissProgress();
            }
        }
        switch (requestType) {
            case 2:
                String originalName = devices.get(selectedPosition).getDisplayName();
                // Copies the name stored by the rename dialog into the row, since the reply object
                // is not used for it.
                devices.get(selectedPosition).setDisplayName(PolicyPreferenceStore.getInstance(this).getDeviceDisplayName());
                deviceAdapter.notifyDataSetChanged();
                requestType = -1;
                break;
            case 1:
                if (obj instanceof ProvisionInfoResponse) {
                    ProvisionInfoResponse response = (ProvisionInfoResponse) obj;
                    showNetworkErrorState(false, false, false);
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "isFinishing = " + isFinishing() + ", ProvisionInfoResponse: " + response.toString());
                    }
                    if (!isFinishing()) {
                        // A dummy email means the account has no real sign-in. The user is marked
                        // logged out and sent to the activation web page,
                        // FLAG_ACTIVITY_FORWARD_RESULT passes this screen's result target on to
                        // it, and this screen finishes.
                        if (response.isDummyEmail()) {
                            findViewById(R.id.myAccountView).setVisibility(View.GONE);
                            PolicyPreferenceStore.getInstance(this).setUserLoggedIn(false);
                            ActivationWebPage.setTriggerFrom("Menu");
                            MSCIntents webIntent = MSCIntents.SHOW_ACTIVATION_WEB_SCREEN;
                            Intent newWebIntent = webIntent.toIntent(this);
                            newWebIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(newWebIntent);
                            finish();
                        } else {
                            setBackButtonVisibility(View.VISIBLE);
                            setTitleText(getString(R.string.my_account));
                            findViewById(R.id.myAccountView).setVisibility(View.VISIBLE);
                            PolicyPreferenceStore.getInstance(this).setUserLoggedIn(true);
                            bindAccountInfo(response);
                        }
                    }
                    // Reset only when the reply is a ProvisionInfoResponse; any other object
                    // leaves requestType at 1.
                    requestType = -1;
                }
                break;

            case 3:
                // Removing this device starts over with a fresh registration. The provisioning id
                // is reset with true when the account came from login, followed by an add-device
                // request (5). Otherwise it is reset with false, followed by an anonymous
                // activation (4).
                if (devices.get(selectedPosition).isCurrentDevice()) {
                    if (ProvisioningIdManager.isFromLogin(this)) {
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "onSuccess REQUEST_REMOVE_DEVICE from login");
                        }
                        ProvisioningIdManager.resetProvisioningId(this, true);
                        addDevicePostSignout(5);
                    } else {
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "onSuccess REQUEST_REMOVE_DEVICE from signup");
                        }
                        ProvisioningIdManager.resetProvisioningId(this, false);
                        addDevicePostSignout(4);
                    }
                } else {
                    // Another device was removed, so its row is dropped at once and provisioning
                    // info is fetched again to refresh the counts.
                    devices.remove(selectedPosition);
                    deviceAdapter.notifyDataSetChanged();
                    LoggerFacade.debug(TAG, "onSuccess REQUEST_REMOVE_DEVICE else fetchProvisioningInfo");
                    fetchProvisioningInfo(false, false);
                }
                break;

            // Add-device success only logs here and leaves requestType at 5; the VPN session
            // callback set in addDevicePostSignout shows the closing dialog.
            case 5:
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "onSuccess REQUEST_ADD_DEVICE" + " p_id: " + PolicyPreferenceStore.getInstance(this).getUserProvisioningId() + "  prev p_id: " + PolicyPreferenceStore.getInstance(this).getUserPreviousProvisioningId() + "  google p_id: " + PolicyPreferenceStore.getInstance(this).getUserProvisioningIdFromGoogle() + "aff_id: " + PolicyPreferenceStore.getInstance(this).getMscAffId());
                }
                break;
            case 4:
                // After an anonymous activation, the data-usage notification flags are cleared and
                // the pending notification and alarm are removed, so the new account starts clean.
                requestType = -1;
                PolicyPreferenceStore userPreferences = PolicyPreferenceStore.getInstance(this);
                userPreferences.setDataAlmostOverNotificationShown(false);
                userPreferences.setDataOverNotificationShown(false);
                userPreferences.set200mbMessageShown(false);
                SystemNotifier.getInstance().removeNotification(this);
                SystemNotifier.getInstance().unregisterAlarm(this);
                break;
        }
    }

    @Override
    public void updateProtectionRules() {
        // Posted to the UI thread, where the current rules are applied and the rules-updated flag
        // is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProtectionRules.applyCurrentRules(getApplicationContext());
                PolicyPreferenceStore.getInstance(MyAccountActivity.this).setRulesUpdated(true);
            }
        });
    }

    @Override
    public void onError2(int errorCode) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "MSC.RetroAPI.failed.error = " + errorCode + ", mCurrentReqType = " + requestType);
        }
        // Every failure clears the listener and progress dialog, and requestType is set back to -1
        // at the end, whichever branch runs.
        RetroApiHelper.setListener(null);
        dismissProgress();
        // error code 1 is a network failure, 404 means the device is no longer registered
        switch (requestType) {
            case 1:
                if (errorCode == 404) {
                    PolicyPreferenceStore userPreferences = PolicyPreferenceStore.getInstance(this);
                    // A 404 on provisioning info wipes the local account: empty provisioning id
                    // and email, logged out, the current aff id kept as the previous one, aff id
                    // 0, package id 558 and subscription Free. It also logs the VPN out and clears
                    // the branding image cache.
                    ProvisioningIdManager.updateProvisioningId(this, "");

                    userPreferences.setUserEmail("");
                    userPreferences.setUserLoggedIn(false);
                    userPreferences.setPreviousAffId(userPreferences.getMscAffId());
                    userPreferences.setMscAffId(0);
                    userPreferences.setMscPkgId(558);
                    userPreferences.setSubscriptionType("Free");
                    VpnConnectionManager.getInstance(getApplicationContext()).logout(false, false);
                    ImageUrlResolver.getInstance(this).clearCache(this);
                    // The CSP client is registered again and given its parameters after the wipe;
                    // the device-removed dialog's OK then starts anonymous activation.
                    CspClientManager.ensureClientAndRegisterEvent(this);
                    CspClientManager.ensureClientAndSetParams(this);
                    showDialog(VPNDialog.DLG_ACTIOVATION_DEVICE_REMOVED.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_device_already_removed), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                } else {
                    if (errorCode == 1) {
                        showNetworkErrorState(true, true, false);
                    } else {
                        showNetworkErrorState(true, false, false);
                    }
                }
                break;
            case 2:
                if (errorCode == 1) {
                    showDialog(VPNDialog.DLG_GENERIC_NETWORK_ERROR.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                } else {
                    showDialog(VPNDialog.DLG_SERVER_ERROR.getValue(), getString(com.zenrivio.baseuiframework.R.string.page_server_error_text), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                }
                break;
            case 3:
            case 5:
                if (errorCode == 1) {
                    showDialog(VPNDialog.DLG_GENERIC_NETWORK_ERROR.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                } else {
                    showDialog(VPNDialog.DLG_SERVER_ERROR.getValue(), getString(com.zenrivio.baseuiframework.R.string.page_server_error_text), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                }
                break;
            case 4:
                String okBtn = getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text);
                // With no provisioning id left, the button reads retry, and pressing it re-runs
                // anonymous activation through showVpnDialog's positive handler.
                if (TextUtils.isEmpty(PolicyPreferenceStore.getInstance(this).getUserProvisioningId())) {
                    okBtn = getString(R.string.retry);
                }
                if (errorCode == 1) {
                    showDialog(VPNDialog.DLG_ACTIOVATION_SIGNOUT.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text), okBtn, com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                } else {
                    showDialog(VPNDialog.DLG_ACTIOVATION_SIGNOUT.getValue(), getString(com.zenrivio.baseuiframework.R.string.page_server_error_text), okBtn, com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
                }
                break;
        }
        requestType = -1;
    }

    /**
     * The parameter shadows the field; this.requestType is what routes the reply. The session
     * callback is registered before the request so its completion is not missed. It clears itself,
     * dismisses progress, and shows the signed-out or removed message according to signOutFlow.
     */
    private void addDevicePostSignout(final int requestType) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "addDevicePostSignout called...");
        }
        boolean connectivity = DeviceUtils2.isNetworkAvailable(this);
        if (connectivity) {
            VpnConnectionManager.getInstance(MyAccountActivity.this).setSessionCallback(new VpnStateCallback() {
                @Override
                public void onComplete() {
                    VpnConnectionManager.getInstance(MyAccountActivity.this).clearSessionCallback();
                    dismissProgress();
                    if (signOutFlow) {
                        showDialog(VPNDialog.DLG_ACTIOVATION_SIGNOUT.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_signed_out), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_checkmark_success);
                    } else {
                        showDialog(VPNDialog.DLG_ACTIOVATION_SIGNOUT.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_device_removed), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_checkmark_success);
                    }
                }
            });

            if (requestType == 4) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "addDevicePostSignout REQUEST_ANONYMOUS_ACTIVATION called...");
                }
                this.requestType = 4;
                // No listener is set on this path; callers have already registered one (onSuccess2
                // case 3 keeps it, and the dialog handlers set it).
                RetroApiHelper.initiateAnonymousRegistration(getApplicationContext());
            } else {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "addDevicePostSignout REQUEST_ADD_DEVICE called...");
                }
                this.requestType = 5;
                RetroApiHelper.setListener(this);
                RetroApiHelper.addDevice(this, false);
            }
        } else {
            // When offline, only a dialog is shown, and requestType keeps its prior value.
            showDialog(VPNDialog.DLG_GENERIC_NETWORK_ERROR.getValue(), getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text), getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // On a first-time landing the landing screen is started with CLEAR_TOP and SINGLE_TOP, and
        // no result is set; otherwise resultCode is returned. super.onBackPressed then closes this
        // screen in both cases.
        if (PolicyPreferenceStore.getInstance(this).isFirstTimeLanding()) {
            MSCIntents webIntent = MSCIntents.SHOW_LANDING_SCREEN;
            Intent newWebIntent = webIntent.toIntent(this);
            newWebIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(newWebIntent);

        } else {
            setResult(resultCode);
        }

        super.onBackPressed();
    }


    @Override
    public void onDeviceItemClick(int position) {
        // When branding hides the logout link, this device's own row offers only rename; every
        // other row, or any row when logout is shown, gets the rename-or-remove options.
        if (!BrandingPrefs.getInstance(this).isShowMyAccountLogout() && devices.get(position).isCurrentDevice()) {
            showRenameDialog(position);
        } else {
            showRenameDeleteDialog(position);
        }
    }

    @Override
    public void reportError(String msg) {
    }

    private void bindAccountInfo(ProvisionInfoResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tier comes from stored preferences rather than the response; any value other
                // than Premium, compared ignoring case, shows as free.
                String subscriptionType = PolicyPreferenceStore.getInstance(MyAccountActivity.this).getSubscriptionType();
                String subscriptionName = subscriptionType.equalsIgnoreCase("Premium")
                        ? getString(R.string.account_premium) : getString(R.string.account_free);
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "MSC.RetroAPI.success.updateAccountInfo called, subscriptionType = " + subscriptionType);
                }
                emailView.setText(PolicyPreferenceStore.getInstance(MyAccountActivity.this).getUserEmail());
                subscriptionTypeView.setText(subscriptionName);
                // The counter is filled from the response, for example 2 devices with a maximum of
                // 5 give the arguments 2 and 5.
                devicesProtectedView.setText(getString(R.string.devices_protected_count, response.getDevices().length, response.getMaxDeviceCount()));
                String currentId = DeviceUtils2.getDeviceId(MyAccountActivity.this);
                // The list is rebuilt in place, and the row whose id matches this device, ignoring
                // case, is flagged as the current device.
                devices.clear();
                for (Device currentDevice : response.getDevices()) {
                    DeviceItem device = new DeviceItem(currentDevice.getDeviceId(), currentDevice.getDisplayName(), currentDevice.getPlatform());
                    if (currentId.equalsIgnoreCase(currentDevice.getDeviceId())) {
                        device.setCurrentDevice(true);
                    }
                    devices.add(device);
                }
                deviceAdapter.notifyDataSetChanged();
                // Rechecked after the rebuild because the row count may now exceed the stored
                // maximum.
                updateDeviceLimitVisibility();
            }
        });
    }

    /**
     * Uses no custom button title, so showVpnDialog builds the item with the shorter VPNDialogItem
     * constructor.
     */
    private void showDialog(int type, String title, String msg, int iconId) {
        showVpnDialog(type, title, msg, null, iconId);
    }

    private void showVpnDialog(int type, String title, String msg, String btnTitle, int iconId) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
            LoggerFacade.debug(TAG, "showTheDialog called...");

        VPNDialogItem vpnDialogItem;
        if (btnTitle == null) {
            vpnDialogItem = new VPNDialogItem(type,
                    title,
                    msg, iconId, -1);
        } else {
            vpnDialogItem = new VPNDialogItem(type,
                    title,
                    msg,
                    btnTitle,
                    iconId, -1);
        }
        currentDialog = VpnPrimaryDialogFragment.createInstance(
                vpnDialogItem, new DialogActionListener() {
                    @Override
                    public void onNegativeButtonClick(int id) {

                    }

                    @Override
                    public void onPositiveButtonClick(int id) {
                        // For the signout dialog, a missing provisioning id means no account is
                        // registered yet, so anonymous activation is attempted again. Otherwise
                        // remaining data is set to 250.0, result 34 is returned, and the screen
                        // finishes.
                        if (id == VPNDialog.DLG_ACTIOVATION_SIGNOUT.getValue()) {
                            String provId = PolicyPreferenceStore.getInstance(MyAccountActivity.this).getUserProvisioningId();
                            if (TextUtils.isEmpty(provId)) {
                                showProgressForLoading();
                                RetroApiHelper.setListener(MyAccountActivity.this);
                                addDevicePostSignout(4);
                            } else {
                                PolicyPreferenceStore.getInstance(getApplicationContext()).setLastRemainingData(250.0);
                                setResult(34);
                                finish();
                            }
                        } else if (id == VPNDialog.DLG_ACTIOVATION_DEVICE_REMOVED.getValue()) {
                            showProgressForLoading();
                            RetroApiHelper.setListener(MyAccountActivity.this);
                            addDevicePostSignout(4);
                        }
                    }
                }, false);
        // A FragmentManager refuses to show a fragment after state is saved and throws
        // IllegalStateException; that is logged here instead of crashing.
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            this.currentDialog.show(fragmentManager, "no internet dialog");
        } catch (IllegalStateException e) {
            LoggerFacade.error(TAG, "Activation, error in showing the dialog " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the dialog last stored in currentDialog is dismissed when the screen pauses.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void refresh() {
        // Reloads the partner logo and branding-driven visibility when refresh is called.
        updatePartnerLogo();
    }

    private void initCoBranding() {
        coBrandingLayout = findViewById(R.id.llCoBranding_myAccount);
        offeredByTitleView = findViewById(R.id.tvOfferedByTitle_myAccount);
        offeredByTitleView.setTypeface(FontUtils.getTypeface(this));

        offeredByView = findViewById(R.id.tvOfferedBy_myAccount);
        offeredByView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        partnerLogoView = findViewById(R.id.ivPartnerLogo_myAccount);
        updatePartnerLogo();
    }

    private void updatePartnerLogo() {
        // The logo path is the app files directory, then the resolver's partner directory, then
        // the fixed logo file name.
        File partnerLogoFile = new File(getFilesDir().getAbsolutePath() + File.separator
                + ImageUrlResolver.getInstance(this).getPartnerDirectory() + File.separator + ImageUrlResolver.PARTNER_LOGO_FILE);
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
            LoggerFacade.debug(TAG, "----------Partner path = " + partnerLogoFile.getAbsolutePath());
        BrandingPrefs brandingPrefs = BrandingPrefs.getInstance(this);
        // When the logo file exists, it and the co-branding row are shown; a decoding exception is
        // only logged, and the row still becomes visible.
        if (partnerLogoFile.exists()) {
            try {
                Bitmap myBitmap = BitmapFactory.decodeFile(partnerLogoFile.getAbsolutePath());
                partnerLogoView.setVisibility(View.VISIBLE);
                partnerLogoView.setImageBitmap(myBitmap);
            } catch (Exception e) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
                    LoggerFacade.debug(TAG, "Error in setting image");
            }
            coBrandingLayout.setVisibility(View.VISIBLE);

        } else {
            coBrandingLayout.setVisibility(View.GONE);
            partnerLogoView.setVisibility(View.GONE);
        }
        // Branding flags decide whether the sign-out link and the email title and value appear;
        // the partner name is set even when the row is hidden.
        findViewById(R.id.tvSignOut).setVisibility(brandingPrefs.isShowMyAccountLogout() ? View.VISIBLE : View.GONE);
        findViewById(R.id.emailTitle).setVisibility(brandingPrefs.isShowMyAccountEmail() ? View.VISIBLE : View.GONE);
        emailView.setVisibility(brandingPrefs.isShowMyAccountEmail() ? View.VISIBLE : View.GONE);
        offeredByView.setText(brandingPrefs.getPartnerName());

    }

    private void updateDeviceLimitVisibility() {
        int maxCount = PolicyPreferenceStore.getInstance(this).getMaxDevicesSupported();
        // For example, with a maximum of 3, four devices show the warning while three hide it.
        if (devices.size() > maxCount) {
            maxDevicesView.setVisibility(View.VISIBLE);
        } else {
            maxDevicesView.setVisibility(View.GONE);
        }
    }

    private void onDeleteAccountClick(View view) {
        // An active subscription must be cancelled first, so the cancel dialog opens; otherwise
        // the delete-account screen starts with SINGLE_TOP.
        if (SubscriptionUtils.hasActiveSubscription(this)) {
            CancelSubscriptionDialog dialog = new CancelSubscriptionDialog();
            dialog.show(fragmentManager, "Cancel subscription");
        } else {
            startActivity(MSCIntents.SHOW_DELETE_ACCOUNT_SCREEN.toIntent(this)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }
}
