/*
 * Screen operations the upgrade presenter drives: progress, product list, purchase launch, errors,
 * and protection, trial and activation states.
 */
package app.upgrade;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface UpgradeToPremiumView {
    void showProtectionState();

    void showSkuError();

    void showProgress();

    void hideProgress();

    void startGooglePlayPurchase(SkuDetails skuDetails);

    void showActivationSuccess();

    void refreshProtectionRules();

    void showSkuList(List<SkuDetails> skuDetailsList);

    void showTrialStarted();

    void showNetworkError();

    void showVpnPrompt(Boolean shouldShow);
}
