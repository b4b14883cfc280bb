/*
 * Drives the tracker-blocking screen: it reads and writes the enabled flag, blocked count and
 * tracker list in PolicyPreferenceStore and pushes them to a FenriVexView. Network work goes
 * through RetroApiHelper, whose single listener is set to this presenter before each request and
 * cleared in onSuccess2, onError2 or cancelRequest. The static requestType tells the shared
 * callbacks whether a toggle (0) or a log fetch (1) is pending. FenriVexStatusTask.featureFlag
 * carries the toggle target, so both must be set before a request starts.
 */
package app.fenrivex;

import android.content.Context;
import android.util.Log;

import app.activation.ActivationListener;
import app.activation.RetroApiHelper;
import app.api.FenriVexStatusTask;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.vpn4.VpnConnectionManager;

import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexLogsResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexUrlData;
import com.zenrivio.safeconnectui.R;

import milarel.AtbPreferenceClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.StickyNotificationUtils;

public class FenriVexPresenter implements ActivationListener {

    private static final String TAG = "FenriVexPresenter";
    public PolicyPreferenceStore dataStore;
    public FenriVexView view;
    public Context context;
    // -1: no request, 0: status toggle request, 1: logs request
    public static int requestType = -1;

    public FenriVexPresenter(FenriVexView view, Context context) {
        this.view = view;
        this.context = context;
        dataStore = PolicyPreferenceStore.getInstance(context);
    }

    /**
     * Builds the no-internet dialog with an OK button and warning icon; it passes -1 where the
     * other dialogs here pass an error text color.
     */
    private void showNoInternetDialog() {
        VPNDialogItem dialogItem = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_NO_INTERNET.getId(),
                                    context.getString(R.string.popup_no_internet_text),
                                    context.getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                                    com.zenrivio.safeconnect.registration.R.drawable.ic_warning,-1);
        view.showDialog(dialogItem);
    }

    /**
     * Handles success for whichever request requestType marks; the response object is read only
     * for a log request.
     */
    @Override
    public void onSuccess2(Object activationtResponse) {
        if(LoggerFacade.isLoggable(TAG, Log.ERROR))
            LoggerFacade.debug(TAG, "MSC.RetroAPI.FenriVex: onSuccess called, mCurrentRequestType: " + requestType);

        // A toggle succeeded, and the stored flag already holds the new state that toggle wrote.
        // That state is sent to AtbPreferenceClient only while the VPN is connected, and the
        // result is only logged.
        if(requestType == 0) {

            if(VpnConnectionManager.getInstance(context).isVpnConnected()) {
                //send to Milarel
                AtbPreferenceClient milarelConnectionManager = new AtbPreferenceClient();
                milarelConnectionManager.sendAtbPreference(dataStore.isFenriVexEnabled(), new AtbPreferenceClient.PreferenceListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "Milarel: onPreferenceSet = " + isSuccess);
                        }
                    }
                });
            }
        } else if(requestType == 1) {
            // A response of any other type is ignored, but requestType and the listener are still
            // reset below.
            if(activationtResponse instanceof FenriVexLogsResponse){
                FenriVexLogsResponse fenriVexLogsResponse = (FenriVexLogsResponse) activationtResponse;
                if (fenriVexLogsResponse != null) {
                    if (LoggerFacade.isLoggable(TAG, Log.ERROR))
                        LoggerFacade.debug(TAG, "MSC.RetroAPI.fenriVexLogsCallback: fenriVex count = " +
                                fenriVexLogsResponse.getCount() + ", fenriVexLogs: " + fenriVexLogsResponse.getData().toString());
                    ArrayList<FenriVexUrlData> fenriVexLogs = fenriVexLogsResponse.getData();
                    // The blocked total is computed as the sum of per-URL counts, not taken from
                    // the response's getCount. Total and list are then stored so that refresh can
                    // show them later without a request.
                    int blockedCount = sumCounts(fenriVexLogs);
                    saveBlockedCount(blockedCount);
                    saveTrackerUrls(fenriVexLogs);
                    boolean enabled = dataStore.isFenriVexEnabled();
                    view.showTrackers(blockedCount, fenriVexLogs, enabled);
                }
            }
        }
        // After this reset, a later callback with requestType -1 matches neither branch; clearing
        // the listener detaches this presenter from RetroApiHelper.
        requestType = -1;
        RetroApiHelper.setListener(null);
    }

    /**
     * Starts a log fetch: resets featureFlag to -1, and sets requestType 1 and the listener before
     * fetchFenriVexLogs so the callback takes the log branch.
     */
    public void loadLogs() {
        FenriVexStatusTask.featureFlag = -1;
        requestType = 1;
        RetroApiHelper.setListener(this);
        RetroApiHelper.fetchFenriVexLogs(context);
    }

    @Override
    public void onError2(int errorCode) {
        if(LoggerFacade.isLoggable(TAG, Log.ERROR))
            LoggerFacade.debug(TAG, "MSC.RetroAPI.FenriVex: onFailure: " + errorCode + ", mCurrentRequestType: " + requestType);

        // Only a failed toggle is undone; a failed log fetch leaves stored and shown data
        // unchanged.
        if(requestType == 0) {
            // Revert the toggle that was applied before the request
            boolean prevState = dataStore.isFenriVexEnabled();
            // prevState is the value toggle already wrote, so negating it restores the state from
            // before the tap: off, tapped to on, request fails, back to off.
            dataStore.setFenriVexEnabled(!prevState);
            view.setToggleState(!prevState);
            showGenericError();
        }
        requestType = -1;
        RetroApiHelper.setListener(null);
    }

    public final int getBlockedCount() {
       return dataStore.getAdTrackersBlockedCount();
    }

    /**
     * Rebuilds the tracker list from the stored JSON strings, skipping any string for which
     * getFenriVexUrlData returns null. The order follows the stored set's iteration, not the order
     * in which the list was saved.
     */
    public final java.util.List<FenriVexUrlData> getFenriVexUrls() {
        Set<String> fenrivexUrlJSONSet = dataStore.getAdTrackersBlockedUrlData();
        List<FenriVexUrlData> fenriVexUrlDataList = new ArrayList<>();
        for (String jsonStr: fenrivexUrlJSONSet) {
            FenriVexUrlData fenriVexUrlData = FenriVexUrlData.getFenriVexUrlData(jsonStr);
            if(fenriVexUrlData != null) {
                fenriVexUrlDataList.add(fenriVexUrlData);
            }
        }
        return fenriVexUrlDataList;
    }

    /**
     * Redraws the screen only from stored values, with no network request.
     */
    public void refresh() {
        view.setToggleState(dataStore.isFenriVexEnabled());
        boolean enabled = dataStore.isFenriVexEnabled();
        int adTrackesrCount = getBlockedCount();
        List<FenriVexUrlData> urlDataList = getFenriVexUrls();
        view.showTrackers(adTrackesrCount, urlDataList, enabled);
    }

    /**
     * Adds each entry's count, unboxed from getCount: an empty list gives 0, and counts 3 and 5
     * give 8.
     */
    public final int sumCounts(List<FenriVexUrlData> adTrackers){
        int adTrackesrCount = 0;
        for (FenriVexUrlData fenriVexUrlData : adTrackers) {
            adTrackesrCount += fenriVexUrlData.getCount();
        }
        return adTrackesrCount;
    }

    public void release() {
    }

    /**
     * Detaches the listener but leaves requestType unchanged; the next request overwrites it.
     */
    public void cancelRequest() {
        RetroApiHelper.setListener(null);
    }

    public final void saveBlockedCount(int blockedFenriVexCount) {
        dataStore.setAdTrackersBlockedCount(blockedFenriVexCount);
    }

    /**
     * Stores each entry as its JSON string in a HashSet, so entries with identical JSON collapse
     * into one and list order is lost.
     */
    public final void saveTrackerUrls(List<FenriVexUrlData> fenriVexUrlDataArrayList) {
        Set<String> fenrivexUrlStringSet = new HashSet<>();
        for (FenriVexUrlData fenriVexUrlData : fenriVexUrlDataArrayList){
            String jsonStr = fenriVexUrlData.getJSONObjectString();
            fenrivexUrlStringSet.add(jsonStr);
        }
        dataStore.setAdTrackersBlockedUrlData(fenrivexUrlStringSet);
    }

    /**
     * Checks run in order. With no network the no-internet dialog is shown. A non-premium user
     * with remaining data of zero or less gets the data-limit dialog. Either case returns before
     * anything changes.
     */
    public void toggle() {
        // Check for network connection. If not, show alert
        if (!DeviceUtils2.isNetworkAvailable(context)) {
            showNoInternetDialog();
            return;
        }
        // Check for data credits. If not, show alert
        if (!StickyNotificationUtils.isPremium(context) && dataStore.getLastRemainingData() <= 0) {
            showDataLimitDialog();
            return;
        }
        // The new state is written to storage and the view before the request is sent; onError2
        // flips it back if the request fails.
        boolean isEnabled = dataStore.isFenriVexEnabled();
        dataStore.setFenriVexEnabled(!isEnabled);
        view.setToggleState(!isEnabled);
        sendToggleRequest(!isEnabled);
    }

    /**
     * Data-limit dialog with the go-unlimited action text, a warning icon and the error text
     * color.
     */
    public final void showDataLimitDialog() {
        VPNDialogItem dataLimitDialog = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_DATA_OVER.getId(),
                                        context.getString(R.string.popup_protection_limit_over, 250),
                                        context.getString(R.string.go_unlimited_small),
                                        com.zenrivio.safeconnect.registration.R.drawable.ic_warning,
                                        StickyNotificationUtils.getColorCompat(context, R.color.red_error_text_color));
        view.showDialog(dataLimitDialog);
    }

    public final void showGenericError() {
        VPNDialogItem errorDialog = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_GENERIC_ERROR.getId(),
                                    context.getString(R.string.popup_generic_error),
                                    context.getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                                    com.zenrivio.safeconnect.registration.R.drawable.ic_warning,
                                    StickyNotificationUtils.getColorCompat(context, R.color.red_error_text_color));
        view.showDialog(errorDialog);
    }

    /**
     * Encodes the target state for FenriVexStatusTask as 1 for on and 0 for off, so enabling sends
     * 1. It then sets requestType 0 and the listener before toggleFenriVex, so onSuccess2 and
     * onError2 take the toggle branch.
     */
    public final void sendToggleRequest(boolean toggle) {
        FenriVexStatusTask.featureFlag = toggle ? 1 : 0;
        FenriVexPresenter.requestType = 0;
        // Send the status request through RetroApiHelper
        RetroApiHelper.setListener(this);
        RetroApiHelper.toggleFenriVex(context);
    }

}
