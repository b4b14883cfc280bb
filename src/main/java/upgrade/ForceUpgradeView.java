package upgrade;

/**
 * The force-upgrade screen as its presenter drives it.
 */
public interface ForceUpgradeView {
    void closeScreen();

    void openMarketForUpdate();

    void openLandingScreen();

    void openWifiSettings();

    void onFinishRequested();

    void setDontShowCheckboxVisible(boolean showCheckbox);

    void setUpdateLaterText(String text);

    void setUpdateButtonEnabled(boolean enabled);
}
