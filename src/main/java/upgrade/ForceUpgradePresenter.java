package upgrade;

import android.content.Context;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import app.network.DeviceUtils2;

/**
 * Update opens the store page when online and the Wi-Fi settings when not. Later goes back to the
 * screen that asked (forced from the app) or on to landing; with "don't show again" ticked, the
 * force-upgrade flag is cleared and Update is greyed out.
 */
public class ForceUpgradePresenter {
    private final ForceUpgradeView view;
    private final Context context;
    private PolicyPreferenceStore store;
    private boolean dontShowAgain;

    public ForceUpgradePresenter(ForceUpgradeView view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void initialize() {
        store = PolicyPreferenceStore.getInstance(context);
    }

    public void onResume() {
        view.setUpdateLaterText(context.getString(R.string.forced_upgrade_update_later));
        view.setDontShowCheckboxVisible(true);
    }

    public void onDontShowChecked(boolean checked) {
        dontShowAgain = checked;
        view.setUpdateButtonEnabled(!checked);
    }

    public void onUpdateClicked() {
        if (DeviceUtils2.isNetworkAvailable(context)) {
            view.openMarketForUpdate();
            view.closeScreen();
        } else {
            view.openWifiSettings();
        }
    }

    public void onUpdateLaterClicked(boolean forceFromApp) {
        if (dontShowAgain) {
            store.setForceUpgradeEnabled(false);
        }
        if (forceFromApp) {
            view.onFinishRequested();
        } else {
            view.openLandingScreen();
        }
    }
}
