/*
 * Builds the settings screen and keeps each control in step with PolicyPreferenceStore. A radio
 * choice writes the preference, marks it manually changed and re-applies the protection rules. The
 * sticky-notification row flips a stored flag, then starts the sticky service or sends a hide
 * intent. Trusted networks are stored as JSON strings in a set. Adding or removing one writes a
 * new set back to the store, then rebuilds the list from the store.
 */
package com.zenrivio.safeconnectui.home.settingsActivityMgr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zenrivio.baseuiframework.activityManager.BaseActivity;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.service.ProtectionRules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.network.DeviceUtils2;
import app.profile.ServerProfileReader;
import dialogs.ConfirmationDialog;
import fonts.FontUtils;
import listeners.DialogCallback;
import util.NetworkConnectivityManager;
import util.StickyNotificationUtils;

/**
 * Settings: the protection preference (stored through PolicyPreferenceStore and applied at once),
 * the sticky notification shown or hidden, and the trusted networks: the current Wi-Fi added, each
 * removable after a confirmation.
 */
public class SettingsActivity extends BaseActivity {
    /**
     * Works together with OPTIONS below: index i of this array pairs with OPTIONS[i], so both
     * arrays must be reordered together.
     */
    private static final int[] OPTION_VIEWS = {R.id.rbAlways, R.id.rbUserChoice, R.id.rbUnknownWifi};
    private static final ProtectionPreference.PreferenceOption[] OPTIONS = {
            ProtectionPreference.PreferenceOption.PROTECT_ALWAYS,
            ProtectionPreference.PreferenceOption.PROTECT_USER_CHOICE,
            ProtectionPreference.PreferenceOption.PROTECT_UNKNOWN_WIFI};

    public PolicyPreferenceStore store;
    public RadioGroup protectionGroup;
    public RecyclerView trustedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitleText(getString(R.string.settings));
        store = PolicyPreferenceStore.getInstance(this);
        ((TextView) findViewById(R.id.tvProtectionPrefs)).setTypeface(FontUtils.getBoldFont(this));
        protectionGroup = findViewById(R.id.rbProtectionPrefs);
        // Returns null when the stored number is outside 1 to 3, and then the loop below checks no
        // button.
        ProtectionPreference.PreferenceOption current = ProtectionPreference.PreferenceOption.fromValue(store.getProtectionPreference());
        for (int i = 0; i < OPTIONS.length; i++) {
            if (OPTIONS[i] == current) {
                protectionGroup.check(OPTION_VIEWS[i]);
            }
        }
        // The listener is attached after the initial check so that selecting the stored option
        // does not write it back or re-apply the rules.
        protectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId that is in none of the slots, such as -1 when the group is cleared,
                // changes nothing.
                for (int i = 0; i < OPTION_VIEWS.length; i++) {
                    if (OPTION_VIEWS[i] == checkedId) {
                        store.setProtectionPreference(OPTIONS[i].getValue());
                        // Records that the user chose this preference, as opposed to leaving the
                        // stored default.
                        store.setSettingPreferenceManuallyChanged(true);
                        // Re-applies the protection rules right away, so the new choice takes
                        // effect without waiting for another trigger.
                        ProtectionRules.applyCurrentRules(getApplicationContext());
                    }
                }
            }
        });
        final View stickySwitch = findViewById(R.id.ivStickySwitch);
        stickySwitch.setSelected(store.isStickyNotificationOn());
        findViewById(R.id.rlStickyNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the stored flag, not from the view, so the switch
                // cannot drift away from the store.
                boolean on = !store.isStickyNotificationOn();
                store.setStickyNotificationOn(on);
                stickySwitch.setSelected(on);
                if (on) {
                    StickyNotificationUtils.startStickyService(SettingsActivity.this);
                } else {
                    // Hiding is requested through a service intent, whereas showing goes through
                    // StickyNotificationUtils.
                    startService(MSCIntents.STICKY_NOTIFICATION_HIDE.toIntent(SettingsActivity.this));
                }
            }
        });
        trustedList = findViewById(R.id.rvTrustedNetworks);
        trustedList.setLayoutManager(new LinearLayoutManager(this));
        showTrustedNetworks();
        findViewById(R.id.tvAddTrustedNetworks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connected Wi-Fi, named by its SSID, in the form ServerProfileReader reads.
                if (DeviceUtils2.isWifiConnected(SettingsActivity.this)) {
                    // Only runs while Wi-Fi is connected, so a current SSID is expected here.
                    String ssid = NetworkConnectivityManager.getCurrentSsid(SettingsActivity.this);
                    JsonObject profile = new JsonObject();
                    profile.addProperty("ssid", ssid);
                    // The SSID doubles as the display name. For SSID Home the stored string is
                    // {"ssid":"Home","dummyName":"Home"}.
                    profile.addProperty("dummyName", ssid);
                    // A new set is built from the store's contents and written back whole.
                    Set<String> networks = new HashSet<>(store.getTrustedNetworks());
                    // Adding the same SSID again builds the same JSON string, so the set keeps one
                    // entry.
                    networks.add(profile.toString());
                    store.setTrustedNetworks(networks);
                    showTrustedNetworks();
                }
            }
        });
    }

    public final void showTrustedNetworks() {
        // Takes a snapshot of the store. Rows keep this order and content until the next call
        // replaces the adapter.
        final List<String> networks = new ArrayList<>(store.getTrustedNetworks());
        // Each call installs a new adapter instead of notifying the old one, so this method is the
        // only way rows refresh.
        trustedList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_trusted_wifi_cell, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final String network = networks.get(position);
                TextView name = holder.itemView.findViewById(R.id.tvTrustedWifiName);
                ServerProfileReader profile = ServerProfileReader.fromString(network);
                // Shows the name when it is not empty, and falls back to the SSID otherwise.
                name.setText(profile.getDummyName().isEmpty() ? profile.getSsid() : profile.getDummyName());
                name.setTypeface(FontUtils.getTypeface(SettingsActivity.this));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the exact stored string, because removal matches whole entries by
                        // string equality.
                        confirmRemoval(network);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return networks.size();
            }
        });
    }

    /**
     * The confirm action of ConfirmationDialog is its secondary click.
     */
    public final void confirmRemoval(final String network) {
        // Dialog id 1. The primary button shows the Remove label and the secondary button shows
        // the Cancel label.
        ConfirmationDialog.newInstance(new ConfirmationDialogData(1, getString(R.string.confirm_delete_trusted_network),
                getString(R.string.remove), getString(R.string.cancel)), new DialogCallback() {
            // The primary click leaves the trusted networks unchanged.
            @Override
            public void onPrimaryClick() {
            }

            @Override
            public void onSecondaryClick() {
                Set<String> networks = new HashSet<>(store.getTrustedNetworks());
                // Removing a string that is no longer in the set leaves the set as it was.
                networks.remove(network);
                store.setTrustedNetworks(networks);
                showTrustedNetworks();
            }
        }).show(getSupportFragmentManager(), "confirmation dialog");
    }
}
