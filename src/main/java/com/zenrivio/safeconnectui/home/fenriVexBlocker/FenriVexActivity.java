package com.zenrivio.safeconnectui.home.fenriVexBlocker;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.baseuiframework.activityManager.BaseActivity;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexUrlData;
import com.zenrivio.safeconnectui.R;

import app.fenrivex.FenriVexAdapter;
import app.fenrivex.FenriVexPresenter;
import app.fenrivex.FenriVexView;
import app.dialog.VpnPrimaryDialogFragment;
import fonts.FontUtils;
import base.BaseDialogFragment;
import listeners.DialogActionListener;
import app.logging.LoggerFacade;
import util.StickyNotificationUtils;
import app.vpn4.VpnConnectionManager;

import java.util.ArrayList;
import java.util.List;

/***
 * This is the FenriVexActivity it shows the blocked trackers if available
 */
public class FenriVexActivity extends BaseActivity implements FenriVexView {

    /**
     * Also used as the tag for the isLoggable checks before each debug log.
     */
    private static final String TAG = FenriVexActivity.class.getSimpleName();

    /*actual message used as a key for toggle state*/
    private static final int MESSAGE_SWITCH_SELECT_IMAGE = 1;

    /**
     * def - presenter to handle the toggle action and fetch ad tracker logs
     */
    public FenriVexPresenter presenter;

    /** def- Text View to show blocked trackers */
    public TextView trackersCountView;

    /** def -switch view used to make Ad trackers on/off */
    public ImageView switchView;

    /** def - text view to show no network activity */
    public TextView noActivityView;

    /** def- Layout which shows list of view */
    public LinearLayout blockedListLayout;

    /**
     * def- Adapter to attach to ad tracker recycler view
     */
    public FenriVexAdapter trackerAdapter;

    /*def- card view shown in place of the main view when the user is not premium*/
    public CardView vpnOffCard;

    /*
     * def- NestedScrollView used as ad tracker main view which contains Trackers blocked and Block ad tracker sections.
     */
    public NestedScrollView mainScrollView;

    /** def- List to contain ad tracker logs*/
    public ArrayList<FenriVexUrlData> trackers;

    /**
     * Bound to the main looper, so setToggleState can be called from any thread and the switch is
     * still updated on the UI thread.
     */
    public Handler messageHandler = new MessageHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_trackers_blocker);
        setTitleText(getString(R.string.title_activity_ad_tracker));
        // Must exist before initListViews, which hands this list to the adapter; later updates
        // change it in place and never replace it.
        trackers = new ArrayList<>();
        initMainViews();
        initListViews();
        // Created only after both init methods, so the views the presenter may update are already
        // looked up.
        presenter = new FenriVexPresenter(this, getApplicationContext());
        presenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-premium user always gets the ad tracker preference forced off before refresh, so
        // the switch state read back reflects that.
        if (!StickyNotificationUtils.isPremium(this)) {
            // If not Premium, set Ad Tracker to OFF
            final PolicyPreferenceStore policyPreferenceStore = PolicyPreferenceStore.getInstance(getApplicationContext());
            policyPreferenceStore.setFenriVexEnabled(false);
            findViewById(R.id.tvBlockFenriVexWarning).setVisibility(View.GONE);
        }
        presenter.refresh();
        // Only premium users get the VPN warning and a log load; for non-premium the warning stays
        // hidden and the list is not fetched.
        if (StickyNotificationUtils.isPremium(this)) {
            // the warning to be shown when VPN is OFF and the app is Premium
            findViewById(R.id.tvBlockFenriVexWarning).setVisibility(
                    VpnConnectionManager.getInstance(getApplicationContext()).isVpnConnected() ? View.GONE
                            : View.VISIBLE);
            presenter.loadLogs();
        }
    }

    @Override
    public void onStop() {
        // Cancels the pending request before the activity stops, so a late result is not delivered
        // to a stopped screen.
        presenter.cancelRequest();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "onActivityResult, requestCode = " + requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Turning on blocking needs a connected VPN: with it the toggle goes ahead, without it the
        // user only sees the warning dialog.
        if (StickyNotificationUtils.isPremium(this)) {
            vpnOffCard.setVisibility(View.GONE);
            mainScrollView.setVisibility(View.VISIBLE);
            if(VpnConnectionManager.getInstance(getApplicationContext()).isVpnConnected()) {
                presenter.toggle();
            } else {
                showDialog(new VPNDialogItem(11, getString(R.string.block_ad_trackers_vpn_off_warning),
                        getResources().getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                        com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1));
            }
        } else {
            // Non-premium users see the card in place of the main content.
            vpnOffCard.setVisibility(View.VISIBLE);
            mainScrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Drops any queued switch update so applySwitchState does not run after the activity is
        // gone.
        messageHandler.removeMessages(MESSAGE_SWITCH_SELECT_IMAGE);
        super.onDestroy();
    }

    /**
     * Message Handler which is to handle the ad tracker switch state
     */
    class MessageHandler extends Handler {
        MessageHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            // Only MESSAGE_SWITCH_SELECT_IMAGE is handled; other message codes are ignored.
            switch (msg.what) {
                case MESSAGE_SWITCH_SELECT_IMAGE:
                    Bundle data = msg.getData();
                    // The key must match the one written in setToggleState.
                    applySwitchState(data.getBoolean("key_switch_selected"));
                    break;
            }
        }
    }

    /**
     * Lays out the main views
     */
    public final void initMainViews() {

        mainScrollView = findViewById(R.id.nsvMain);
        vpnOffCard = findViewById(R.id.incUpgradeFenriVex);

        TextView titleView = findViewById(R.id.tvTrackersBlockedTitle);
        titleView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        // The title is formatted with 24 as the hour count, for example "...last 24 hours".
        titleView.setText(getString(R.string.trackers_blocked_last_24_hours, 24));
        TextView textView = findViewById(R.id.tvTrackersBlocked);
        textView.setTypeface(FontUtils.getTypeface(this));
        trackersCountView = findViewById(R.id.tvTrackersBlockedCount);
        trackersCountView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        textView = findViewById(R.id.tvBlockAdTrackers);
        textView.setTypeface(FontUtils.getTypeface(this));
        textView = findViewById(R.id.tvBlockFenriVexContent);
        textView.setTypeface(FontUtils.getTypeface(this));
        textView.setText(getString(R.string.block_ad_trackers_content, getString(R.string.app_name_short)));

        textView = findViewById(R.id.tvBlockFenriVexWarning);
        textView.setTypeface(FontUtils.getTypeface(this));
        textView.setText(getString(R.string.block_ad_trackers_vpn_off_warning));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning_small, 0);
        textView.setCompoundDrawablePadding(14);
        switchView = findViewById(R.id.ivBlockAdTrackersSwitch);

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StickyNotificationUtils.isPremium(FenriVexActivity.this)) {
                    // Only switching on needs a connected VPN; switching off (switch already
                    // selected) always goes to the presenter.
                    if (!switchView.isSelected() && !VpnConnectionManager.getInstance(getApplicationContext()).isVpnConnected()) {
                        VPNDialogItem dialogItem = new VPNDialogItem(11, getString(R.string.block_ad_trackers_vpn_off_popup),
                                FenriVexActivity.this.getResources().getString(R.string.got_it), com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);
                        showDialog(dialogItem);
                    } else {
                        presenter.toggle();
                    }
                } else  {
                    // Non-premium taps never toggle; they replace the main content with the card
                    // instead.
                    vpnOffCard.setVisibility(View.VISIBLE);
                    mainScrollView.setVisibility(View.GONE);
                }
            }
        });
    }

    /***
     * Loads the views in the list
     */
    public final void initListViews() {
        noActivityView = findViewById(R.id.tvNoActivityAvailable);
        noActivityView.setTypeface(FontUtils.getTypeface(this));

        blockedListLayout = findViewById(R.id.llBlockedAdTrackers);
        TextView frmView = findViewById(R.id.tvFrom);
        frmView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        TextView attemptsView = findViewById(R.id.tvAttempts);
        attemptsView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

        RecyclerView blockedAdRecyclerView = findViewById(R.id.rvBlockedAdTrackers);
        blockedAdRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager appLayoutManager = new LinearLayoutManager(this);
        appLayoutManager.setAutoMeasureEnabled(true);
        blockedAdRecyclerView.setLayoutManager(appLayoutManager);
        // The outer NestedScrollView does the scrolling, so the list does not scroll on its own.
        blockedAdRecyclerView.setNestedScrollingEnabled(false);
        blockedAdRecyclerView.setLayoutManager(appLayoutManager);
        trackerAdapter = new FenriVexAdapter(this, trackers);
        blockedAdRecyclerView.setAdapter(trackerAdapter);
    }


    /**
     * Update the list according to the ad trackers toggle state
     *
     * @param isAdTrackersEnabled ad trackers toggle state
     */
    public final void updateListVisibility(boolean isAdTrackersEnabled) {
        // Three states: enabled with entries shows the list, enabled and empty shows "no
        // activity", disabled shows the turn-on hint whatever the list holds.
        if (isAdTrackersEnabled) {
            if (trackers.size() > 0) {
                noActivityView.setVisibility(View.GONE);
                blockedListLayout.setVisibility(View.VISIBLE);
            } else {
                noActivityView.setVisibility(View.VISIBLE);
                noActivityView.setText(getString(R.string.no_network_activity_available));
                blockedListLayout.setVisibility(View.GONE);
            }
        } else {
            blockedListLayout.setVisibility(View.GONE);
            noActivityView.setVisibility(View.VISIBLE);
            noActivityView.setText(getString(R.string.turn_on_ad_tracker_content));
        }
    }

    /**
     * Switch state update. Runs on main UI thread.
     *
     * @param checked check state.
     */
    public final void applySwitchState(boolean checked) {
        // Skipped while finishing so a late message does not touch views of a closing activity.
        if (!isFinishing()) {
            switchView.setSelected(checked);
            updateListVisibility(checked);
        }
    }

    /**
     * Posts a new state for the Ad Trackers toggle to the main thread.
     *
     * @param state new ad trackers toggle state
     */
    @Override
    public void setToggleState(boolean state) {
        // Sends through the handler and never applies directly, so callers off the main thread do
        // not touch views.
        Message message = messageHandler.obtainMessage(MESSAGE_SWITCH_SELECT_IMAGE);
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_switch_selected", state);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * Updates the UI with loaded ad tracker list
     *
     * @param count              trackers count
     * @param fenriVexLogsList  list of loaded trackers
     * @param isAdTrackersEnabled ad trackers toggle state
     */
    @Override
    public void showTrackers(final int count, final List<FenriVexUrlData> fenriVexLogsList, final boolean isAdTrackersEnabled) {
        // Results may arrive off the main thread; all view and list changes run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is shown as given and may differ from the number of entries in the
                // list.
                trackersCountView.setText(String.valueOf(count));
                // Clears and refills the same list; an empty result leaves it empty. A null list
                // would throw here.
                trackers.clear();
                if (fenriVexLogsList.size() > 0) {
                    trackers.addAll(fenriVexLogsList);
                }
                trackerAdapter.notifyDataSetChanged();
                updateListVisibility(isAdTrackersEnabled);
            }
        });
    }

    /**
     * Shows the VPN Dialog
     * @param vpnDialogItem has the information about dialog class
     */
    @Override
    public void showDialog(VPNDialogItem vpnDialogItem) {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            BaseDialogFragment dialogFragment;

            // Both buttons only log; closing the dialog has no other effect.
            dialogFragment = VpnPrimaryDialogFragment.newInstance(vpnDialogItem, new DialogActionListener() {
                @Override
                public void onNegativeButtonClick(int dialogID) {
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "onNegativeButtonClick, dialogID = " + dialogID);
                    }
                }

                @Override
                public void onPositiveButtonClick(int dialogID) {
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "onPositiveButtonClick, dialogID = " + dialogID);
                    }
                }
            });

            // show() throws IllegalStateException after the activity state is saved; that case is
            // logged and the dialog is dropped.
            try {
                dialogFragment.show(this.getSupportFragmentManager(), "ad tracker dialog");
            } catch (IllegalStateException e) {
                LoggerFacade.error(TAG, "error in showing the dialog " + e.getMessage());
            }
        }
    }
}
