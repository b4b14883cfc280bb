/*
 * Shows the premium upsell screen: it lists subscription plans from the billing library as
 * selectable cells, lets the user pick one, and routes purchase, activation-code and account
 * sign-in actions. The activity is the view for UpgradeToPremiumPresenter, which it creates in
 * onCreate and drives from each lifecycle callback; the presenter calls back into showSkuList,
 * showProgress, the result dialogs and startGooglePlayPurchase. Tapping the upgrade button pushes
 * an UpgradeFragment for the selected plan, and that fragment's buy callback, onBuy, either opens
 * a renew web page or asks the presenter to start a purchase. skuList and selectedIndex are the
 * state shared by the plan cells, the retry dialog and onBuy, and every plan change rebuilds all
 * cells from them.
 */
package com.zenrivio.safeconnectui.billing.Upgrade;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;
import app.billing.PurchaseData;
import app.dialog.ProgressAlertDialog;
import app.dialog.VpnPrimaryDialogFragment;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.upgrade.UpgradeToPremiumPresenter;
import app.upgrade.UpgradeToPremiumView;
import systemnotify.SystemNotifier;
import util.StickyNotificationUtils;
import fonts.FontUtils;
import app.ui.HyperlinkHelper;
import app.ui.SpanMovementHelper;
import listeners.DialogActionListener;
import base.BaseDialogFragment;

import com.android.billingclient.api.SkuDetails;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.registration.screens.ActivationWebPage;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.service.ProtectionRules;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the presenter's view callbacks and the buy callback of the UpgradeFragment it pushes
 * onto the back stack.
 */
public class UpgradeToPremiumActivity extends AppCompatActivity implements UpgradeToPremiumView,
UpgradeFragment.BuyListener
{
	private static final String TAG = "UpgradeToPremiumActivity";

	/**
	 * Container of the plan cells; set in setupViews and emptied before every rebuild so cells are
	 * not duplicated.
	 */
	public LinearLayout plansLayout;
	public LayoutInflater inflater;
	public TextView superTitleView;
	/**
	 * Despite the field name, holds the presenter; it is created in onCreate after the views are
	 * bound, and the lifecycle methods below assume it is non-null.
	 */
	public UpgradeToPremiumPresenter billingManager;
	/**
	 * Read from intent extras at the end of onCreate; they decide whether leaving the screen opens
	 * the landing screen or goes back.
	 */
	public boolean fromSplash;
	public boolean fromZenbeDex;
	/**
	 * Assigned in setupButtons; onResume shows or hides them by login state, so setupButtons must
	 * run before onResume.
	 */
	public TextView activationCodeLink;
	public TextView accountLink;

	/**
	 * Index into skuList of the highlighted plan; starts at the first plan and is changed only by
	 * tapping a cell.
	 */
	public int selectedIndex = 0;
	/**
	 * Plans delivered through showSkuList; empty until then, which keeps the upgrade button
	 * disabled and no cells drawn.
	 */
	public ArrayList<SkuDetails> skuList = new ArrayList();
	/**
	 * At most one progress dialog exists at a time; null means none is showing.
	 */
	public ProgressAlertDialog progressDialog = null;

	/**
	 * Binds static texts and fonts, then builds plan cells from skuList, which is still empty on
	 * the first call from onCreate, so no cells appear until showSkuList runs.
	 */
	private void setupViews()
	{
		findViewById(R.id.ivSkip).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When opened from the splash flow, skip opens the landing screen; CLEAR_TOP with
				// SINGLE_TOP reuses an existing landing instance and drops activities above it,
				// then this one finishes.
				if (fromSplash)
				{
					startActivity(MSCIntents.SHOW_LANDING_SCREEN.toIntent(UpgradeToPremiumActivity.this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
					finish();
				}
				else
				{
					onBackPressed();
				}
			}
		});

		superTitleView = findViewById(R.id.tvUpgradeSuperTitle);
		// The integers passed here and below fill format placeholders in the string resources.
		superTitleView.setText(getString(R.string.upsell_popup_title, 250));
		superTitleView.setTypeface(FontUtils.getBoldFont(this));

		TextView titleView = ((TextView) findViewById(R.id.tvUpgradeTitle));
		titleView.setTypeface(FontUtils.getBoldFont(this));
		titleView.setText(getString(R.string.upgrade_get_days_free, 7));

		TextView subTitleView = (TextView) findViewById(R.id.tvUpgradeSubTitle);
		subTitleView.setTypeface(FontUtils.getTypeface(this));

		TextView tvUnlimitedProtection = (TextView) findViewById(R.id.tvUnlimitedProtection);
		tvUnlimitedProtection.setTypeface(FontUtils.getBoldFont(this));
		tvUnlimitedProtection.setText(getString(R.string.unlimited_protection_five_devices, 5));

		TextView tvProtectDevices = (TextView) findViewById(R.id.tvProtectDevices);
		tvProtectDevices.setTypeface(FontUtils.getBoldFont(this));

		TextView tvFreeTrial = (TextView) findViewById(R.id.tvFreeTrialDays);
		tvFreeTrial.setTypeface(FontUtils.getBoldFont(this));
		tvFreeTrial.setText(getString(R.string.include_free_trial, 7));

		plansLayout = ((LinearLayout) findViewById(R.id.llPlansList_Upgrade));

		inflater = this.getLayoutInflater();

		// Cleared first so a repeated call does not stack cells.
		plansLayout.removeAllViews();

		addPlanCells(inflater, plansLayout);

		TextView tvGoogleTerms = (TextView) findViewById(R.id.tvGoogleTerms);

		tvGoogleTerms.setTypeface(FontUtils.getBoldFont(this));

		tvGoogleTerms.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens a fixed help page through the shared URL helper.
				StickyNotificationUtils.openUrl(UpgradeToPremiumActivity.this, "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en");
			}
		});
	}

	/**
	 * Single-button variant; a null negative label selects the one-button dialog item.
	 */
	private void showDialog(int type, String title, String positiveBtn, int iconId)
	{
		showDialogWithTwoButtons(type, title, positiveBtn, null, iconId);
	}

	/**
	 * Builds a dialog item with one or two buttons and shows it with a listener that dispatches on
	 * the dialog id, so each dialog's buttons act according to which dialog was shown.
	 */
	private void showDialogWithTwoButtons(int type, String title, String positiveBtn, String negativeBtn, int iconId)
	{
		VPNDialogItem dialogItem = (negativeBtn == null) ? new VPNDialogItem(type, title, positiveBtn, iconId, -1) : new VPNDialogItem(type, title, positiveBtn, negativeBtn, iconId, -1);
		BaseDialogFragment genericDialog = VpnPrimaryDialogFragment.createInstance(dialogItem, new DialogActionListener()
		{
			@Override
			public void onPositiveButtonClick(int dialogId)
			{
				// Dialog ids not matched by any branch here, such as the no-internet one, trigger
				// no action from the positive button.
				if (dialogId == VPNDialogItem.VPNDialog.DLG_PURCHASE_SUCCESS.getId())
				{
                    // After a successful purchase, splash or quick-tour entries go to the landing
                    // screen and finish; otherwise the top fragment is popped and back is pressed.
                    if (isFromSplash(UpgradeToPremiumActivity.this) || isFromZenbeDex(UpgradeToPremiumActivity.this))
                    {
                        startActivity(MSCIntents.SHOW_LANDING_SCREEN.toIntent(UpgradeToPremiumActivity.this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    }
                    else {
                        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                            LoggerFacade.debug(TAG, "onBackPressed called from:onPositiveButtonClick");
                        }
                        dismissFragment(UpgradeToPremiumActivity.this);
                        onBackPressed();
                    }
				}
				else if (dialogId == VPNDialogItem.VPNDialog.DLG_PURCHASE_FAILED.getId())
				{
					// Retry Clicked
					if (getSkuList(UpgradeToPremiumActivity.this).size() > 0)
					{
						// Retry repeats the purchase with the currently selected plan; with an
						// empty list the button does nothing.
						getBillingManager(UpgradeToPremiumActivity.this).onUpgradeClicked((SkuDetails) getSkuList(UpgradeToPremiumActivity.this).get(getSelectedIndex(UpgradeToPremiumActivity.this)));
					}
				}
				else if (dialogId == VPNDialogItem.VPNDialog.DLG_GOOGLE_PLAY_ERROR.getId())
				{
					if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
					{
						LoggerFacade.debug(TAG, "onBackPressed called from:GooglePlay Error");
					}
					// For the store error dialog, OK closes the top fragment and leaves the
					// screen.
					dismissFragment(UpgradeToPremiumActivity.this);
					onBackPressed();
				}
			}

			@Override
			public void onNegativeButtonClick(int dialogId)
			{
				// Only the failed-purchase dialog is built with a negative button, so this is its
				// "try later" path: close the fragment, then go back.
				if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
				{
					LoggerFacade.debug(TAG, "onBackPressed called from:onNegativeButtonclick");
				}
				dismissFragment(UpgradeToPremiumActivity.this);
				onBackPressed();
			}
		}, false);

		// show throws IllegalStateException when the fragment manager has already saved its state,
		// for example after onStop; the error is only logged and the dialog is skipped.
		try
		{
			// Every dialog uses this same tag, whatever its type.
			genericDialog.show(getSupportFragmentManager(), "no internet dialog");
		}
		catch (IllegalStateException ex)
		{
			LoggerFacade.error(TAG, "Purchase, error in showing the dialog " + ex.getMessage());
		}
	}

	@Override
	public void showNetworkError()
	{
		// Single-button dialog whose OK matches none of the listener's branches.
		showDialog(VPNDialogItem.VPNDialog.DLG_NO_INTERNET.getId(),
				getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text),
				getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
	}

	@Override
	public void showSkuError()
	{
		// Its OK closes the top fragment and leaves the screen, per the listener above.
		showDialog(VPNDialogItem.VPNDialog.DLG_GOOGLE_PLAY_ERROR.getId(),
				getString(R.string.check_google_play),
				getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
	}

	@Override
	public void showActivationSuccess()
	{
		// Opens the account screen flagged as an activation and finishes; FORWARD_RESULT passes
		// that screen's result on to whoever started this activity for a result.
		Intent intent = MSCIntents.SHOW_MY_ACCOUNT_SCREEN.toIntent(this);
		intent.putExtra("activation_type", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);

		finish();
	}


	@Override
	public void showTrialStarted()
	{

		// Stores 250.0 as the last remaining data and clears the notification and its alarm before
		// showing the success dialog.
		PolicyPreferenceStore.getInstance(getApplicationContext()).setLastRemainingData(250.0);
		SystemNotifier.getInstance().removeNotification(this);
		SystemNotifier.getInstance().unregisterAlarm(this);

		showDialog(VPNDialogItem.VPNDialog.DLG_PURCHASE_SUCCESS.getId(),
				getString(R.string.upsell_purchase_success, getString(R.string.app_name_short)),
				getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), com.zenrivio.safeconnect.registration.R.drawable.ic_checkmark_success);
	}

	@Override
	public void showProtectionState()
	{
		// Two buttons: retry relaunches the purchase for the selected plan, and try later closes
		// the fragment and goes back.
		showDialogWithTwoButtons(VPNDialogItem.VPNDialog.DLG_PURCHASE_FAILED.getId(),
				getString(R.string.upsell_purchase_failed),
				getString(R.string.retry),
				getString(R.string.try_later),
				com.zenrivio.safeconnect.registration.R.drawable.ic_warning);
	}

	@Override
	public void hideProgress()
	{
		// Skipped while finishing; in that case the reference is kept.
		if (!isFinishing())
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	public void showProgress()
	{
		// The null check keeps repeated calls from stacking dialogs.
		if (progressDialog == null && !isFinishing())
		{
			progressDialog = ProgressAlertDialog.create(this, getString(com.zenrivio.baseuiframework.R.string.popup_page_processing_text), null, true, false);
			progressDialog.show();
		}
	}

	@Override
	public void showVpnPrompt(Boolean show)
	{

		// Toggles only the super title's visibility.
		if (show)
		{
			superTitleView.setVisibility(View.VISIBLE);
		}
		else
		{
			superTitleView.setVisibility(View.GONE);
		}
	}

	@Override
	public void startGooglePlayPurchase(SkuDetails selectedSkuDetails)
	{
		// The presenter is passed as the purchase listener, so purchase results go to it rather
		// than to this activity.
		BillingManager.getInstance().launchPurchaseFlow(UpgradeToPremiumActivity.this, selectedSkuDetails, billingManager);
	}

	@Override
	public void showSkuList(List<SkuDetails> skuDetails1)
	{
		// Posted to the UI thread so the presenter may call this from any thread; the list and the
		// views are touched only there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Refills the existing list in place, creating a new one only when the field is
				// null.
				if (getSkuList(UpgradeToPremiumActivity.this) != null)
				{
					getSkuList(UpgradeToPremiumActivity.this).clear();
				}
				else
				{
					setSkuList(UpgradeToPremiumActivity.this, new ArrayList<SkuDetails>());
				}

				getSkuList(UpgradeToPremiumActivity.this).addAll(skuDetails1);

				// All cells are rebuilt so their selected state matches selectedIndex, which is
				// kept as it was.
				getPlansLayout(UpgradeToPremiumActivity.this).removeAllViews();
				refreshPlans(UpgradeToPremiumActivity.this, getInflater(UpgradeToPremiumActivity.this), getPlansLayout(UpgradeToPremiumActivity.this));

				Button upgradeBtn = ((Button) findViewById(R.id.btnUpgrade));

				// An empty result disables the button and sets activated and selected, the same
				// state onResume applies; a non-empty one clears those states and enables it.
				if (getSkuList(UpgradeToPremiumActivity.this).size() == 0)
				{
					upgradeBtn.setEnabled(false);
					upgradeBtn.setActivated(true);
					upgradeBtn.setSelected(true);
				}
				else
				{
					upgradeBtn.setActivated(false);
					upgradeBtn.setSelected(false);
					upgradeBtn.setEnabled(true);
				}
			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
		{
			LoggerFacade.debug(TAG, "onActivityResult: requestCode: " + requestCode + " ,resultCode: " + resultCode);
		}
		// Forwarded to the presenter before the framework's own handling.
		billingManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void refreshProtectionRules()
	{
		// Rules are applied on the UI thread whichever thread calls this.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ProtectionRules.applyCurrentRules(UpgradeToPremiumActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// The framework's back handling runs first; then the splash case opens the landing screen
		// and finishes, and every other case goes through closeTopFragment, which pops a pushed
		// fragment or performs the base back handling.
		super.onBackPressed();

		if (fromSplash)
		{
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, "onBackPressed called starting activity");
			}
			startActivity(MSCIntents.SHOW_LANDING_SCREEN.toIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		}
		else
		{
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, "onBackPressed called calling checkAndCloseFragment");
			}
			closeTopFragment();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters: views and buttons are bound before the presenter exists, and onResume
		// later relies on the link views set in setupButtons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_to_premium);

		setupViews();
		setupButtons();

		billingManager = new UpgradeToPremiumPresenter(this, getApplicationContext());

		// Each lifecycle callback of this activity is mirrored on the presenter in the same way.
		billingManager.onCreate2();

		if (getIntent() != null)
		{
			// Until these extras are read, fromSplash and fromZenbeDex stay false.
			fromSplash = getIntent().getBooleanExtra("is_from_splash", false);

			fromZenbeDex = getIntent().getBooleanExtra("is_from_quick_tour", false);
		}
	}

	@Override
	public void onDestroy()
	{
		// Presenter teardown runs before the framework's.
		billingManager.onDestroy2();
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Logged-in users do not see the account and activation-code links, nor the view1 and
		// view2 views.
		if (PolicyPreferenceStore.getInstance(this).isUserLoggedIn())
		{
			accountLink.setVisibility(View.GONE);
			activationCodeLink.setVisibility(View.GONE);
			findViewById(R.id.view1).setVisibility(View.GONE);
			findViewById(R.id.view2).setVisibility(View.GONE);
		}
		else
		{
			accountLink.setVisibility(View.VISIBLE);
			activationCodeLink.setVisibility(View.VISIBLE);
			findViewById(R.id.view1).setVisibility(View.VISIBLE);
			findViewById(R.id.view2).setVisibility(View.VISIBLE);
		}

		Button upgradeBtn = ((Button) findViewById(R.id.btnUpgrade));
		// Only disables here; re-enabling happens in showSkuList once plans arrive.
		if (skuList.size() == 0)
		{
			upgradeBtn.setEnabled(false);
			upgradeBtn.setActivated(true);
			upgradeBtn.setSelected(true);
		}

		// Runs after the button state above has been set.
		billingManager.onResume2();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Presenter start follows the framework's start; stop below likewise runs after super.
		billingManager.onStart2();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		billingManager.onStop2();
	}

	public final void setupButtons()
	{

		// Upgrade button
		Button upgradeBtn = ((Button) findViewById(R.id.btnUpgrade));
		upgradeBtn.setTypeface(FontUtils.getBoldFont(this), Typeface.BOLD);
		upgradeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A fragment already in the content container blocks another add, so repeated taps
				// cannot stack a second UpgradeFragment.
				if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null && getSelectedIndex(UpgradeToPremiumActivity.this) != -1)
				{
					if (getSkuList(UpgradeToPremiumActivity.this).size() > 0)
					{
						// Added to the back stack so back or closeTopFragment pops it; the
						// activity is passed as the fragment's buy listener, which leads to onBuy.
						getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UpgradeFragment((SkuDetails) getSkuList(UpgradeToPremiumActivity.this).get(getSelectedIndex(UpgradeToPremiumActivity.this)), UpgradeToPremiumActivity.this)).addToBackStack(null).commit();
					}
				}
			}
		});

		TextView bothPlansTextView = (TextView) findViewById(R.id.tvBothPlans);
		bothPlansTextView.setTypeface(FontUtils.getBoldFont(this));
		bothPlansTextView.setText(getString(R.string.both_plans_free_trial_days, 7));

		accountLink = (TextView) findViewById(R.id.tvHaveAnAccount);
		accountLink.setTypeface(FontUtils.getTypeface(this));
		accountLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Marks the web screen's trigger before launching; request code 31 is shared by
				// both links, and their results reach onActivityResult and so the presenter.
				ActivationWebPage.setTriggerFrom("Payment");
				startActivityForResult(MSCIntents.SHOW_ACTIVATION_WEB_SCREEN.toIntent(UpgradeToPremiumActivity.this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 31);
			}
		});

		activationCodeLink = (TextView)findViewById(R.id.tvHaveAnActivationcode);
		activationCodeLink.setTypeface(FontUtils.getTypeface(this));
		activationCodeLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivationWebPage.setTriggerFrom("Payment");
				Intent intentEnterActivationCode = MSCIntents.SHOW_ACTIVATION_WEB_SCREEN.toIntent(UpgradeToPremiumActivity.this);
				// Same screen as the account link, but with activation_type set to 3.
				intentEnterActivationCode.putExtra("activation_type", 3);
				intentEnterActivationCode.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intentEnterActivationCode, 31);
			}
		});

		TextView licenseAndPrivacy = (TextView) findViewById(R.id.tvLicenseAndPrivacy);
		// The license text is HTML built by buildLicenseText; its links get the hyperlink color,
		// and taps on URLSpans are routed to linkHandler.
		licenseAndPrivacy.setText(HyperlinkHelper.applyLinkColor((Spannable) Html.fromHtml(buildLicenseText()), getResources().getString(R.color.blueLight_HyperLink)));
		licenseAndPrivacy.setTypeface(FontUtils.getBoldFont(this));
		licenseAndPrivacy.setMovementMethod(SpanMovementHelper.getMovementMethod(linkHandler, URLSpan.class));
	}

	/**
	 * Static accessors used by the anonymous listeners and runnables in this class to reach
	 * instance state.
	 */
	public static boolean isFromZenbeDex(UpgradeToPremiumActivity upgradeToPremiumActivity)
	{
		return upgradeToPremiumActivity.fromZenbeDex;
	}

	public static boolean isFromSplash(UpgradeToPremiumActivity upgradeToPremiumActivity)
	{
		return upgradeToPremiumActivity.fromSplash;
	}

	public static LayoutInflater getInflater(UpgradeToPremiumActivity upgradeToPremiumActivity)
	{
		return upgradeToPremiumActivity.inflater;
	}

	public static LinearLayout getPlansLayout(UpgradeToPremiumActivity upgradeToPremiumActivity)
	{
		return upgradeToPremiumActivity.plansLayout;
	}

	public static int getSelectedIndex(UpgradeToPremiumActivity upgradeToPremiumActivity)
	{
		return upgradeToPremiumActivity.selectedIndex;
	}

	/**
	 * Returns the raw list type, so callers cast elements to SkuDetails.
	 */
	public static ArrayList getSkuList(UpgradeToPremiumActivity upgradeToPremiumActivity)
	{
		return upgradeToPremiumActivity.skuList;
	}

	public static UpgradeToPremiumPresenter getBillingManager(UpgradeToPremiumActivity upgradeToPremiumActivity)
	{
		return upgradeToPremiumActivity.billingManager;
	}

	public static void setSelectedIndex(UpgradeToPremiumActivity upgradeToPremiumActivity, int index)
	{
		upgradeToPremiumActivity.selectedIndex = index;
	}

	public static void setSkuList(UpgradeToPremiumActivity upgradeToPremiumActivity, ArrayList skuList)
	{
		upgradeToPremiumActivity.skuList = skuList;
	}

	/**
	 * Appends cells without clearing; callers remove the old views first.
	 */
	public static void refreshPlans(UpgradeToPremiumActivity upgradeToPremiumActivity, LayoutInflater inflt, LinearLayout plansLayout2)
	{
		upgradeToPremiumActivity.addPlanCells(inflt, plansLayout2);
	}

	/**
	 * Delegates to closeTopFragment.
	 */
	public static void dismissFragment(UpgradeToPremiumActivity upgradeToPremiumActivity)
	{
		upgradeToPremiumActivity.closeTopFragment();
	}

	/**
	 * Inflates one cell per plan in skuList order, so a cell's position equals its list index,
	 * which is what a tap stores as selectedIndex.
	 */
	public final void addPlanCells(LayoutInflater inflt, LinearLayout plansLayout2)
	{
		for (int i = 0; i < skuList.size(); i++)
		{

			final PurchaseData plan = createPlanInfo(skuList.get(i));

			final View cell = inflt.inflate(R.layout.layout_purchase_plan_cell, null);

			LinearLayout planCell = (LinearLayout) cell.findViewById(R.id.llPlanCell);

			// Captured per iteration so each listener keeps its own position.
			final int position = i;

			planCell.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the already selected cell does nothing; any other cell updates the
					// index and rebuilds every cell, which is how the old highlight is cleared.
					if (position != getSelectedIndex(UpgradeToPremiumActivity.this))
					{
						setSelectedIndex(UpgradeToPremiumActivity.this, position);
						plansLayout2.removeAllViews();
						refreshPlans(UpgradeToPremiumActivity.this, inflt, plansLayout2);
					}
				}
			});

			ImageView ivStar = (ImageView) cell.findViewById(R.id.ivStar);

			// Title, price and billing-cycle texts come from the PurchaseData that createPlanInfo
			// built for this plan.
			TextView tvTitle = (TextView) cell.findViewById(R.id.tvPlanTitle);
			tvTitle.setTypeface(FontUtils.getTypeface(this));
			tvTitle.setText(plan.getDeveloperPayload());

			TextView tvBestValue = (TextView) cell.findViewById(R.id.tvSaveAmount);
			tvBestValue.setTypeface(FontUtils.getBoldFont(this));

			TextView tvPrice = (TextView) cell.findViewById(R.id.tvPlanPrice);
			tvPrice.setTypeface(FontUtils.getBoldFont(this));
			tvPrice.setText(plan.getOrderId());

			TextView tvBilledMonths = (TextView) cell.findViewById(R.id.tvBillingCycle);
			tvBilledMonths.setTypeface(FontUtils.getBoldFont(this));
			tvBilledMonths.setText(plan.getPurchaseToken());

			// The best-value label and star show only when the payload text equals the yearly plan
			// string.
			if (plan.getDeveloperPayload().equals(getString(R.string.yearly_plan)))
			{
				tvBestValue.setVisibility(View.VISIBLE);
				ivStar.setVisibility(View.VISIBLE);
			}
			else
			{
				tvBestValue.setVisibility(View.GONE);
				ivStar.setVisibility(View.GONE);
			}

			// Selection is shown through the selected state on the cell, title and billing cycle,
			// not on the price.
			if (selectedIndex == i)
			{
				planCell.setSelected(true);
				tvTitle.setSelected(true);
				tvBilledMonths.setSelected(true);
			}
			else
			{
				planCell.setSelected(false);
				tvTitle.setSelected(false);
				tvBilledMonths.setSelected(false);
			}

			plansLayout2.addView(cell);
		}
	}

	/**
	 * With no pushed fragment, runs the base class back handling directly, skipping this class's
	 * onBackPressed override; otherwise pops the top entry, which the fragment manager does
	 * asynchronously.
	 */
	public final void closeTopFragment()
	{
		if (getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, "checkAndCloseFragment called no fragment so calling super.back");
			}
			super.onBackPressed();
		}
		else
		{
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, "checkAndCloseFragment called closing fragment");
			}
			getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Turns a plan into display texts chosen by its ISO 8601 billing period: P1M and any unlisted
	 * period get the monthly title and suffix, P1Y gets the yearly ones. A plan with no period
	 * yields an empty PurchaseData.
	 */
	public final PurchaseData createPlanInfo(SkuDetails skuDetail)
	{

		String subscriptionPeriod = skuDetail.getSubscriptionPeriod();

		LoggerFacade.debug(TAG, " subscriptionPeriod: " + subscriptionPeriod + "  price:" + skuDetail.getPrice());

		if (skuDetail.getSubscriptionPeriod() == null)
		{
			return new PurchaseData();
		}

		switch (subscriptionPeriod)
		{
			case "P1M":
			{
				String title = getString(R.string.monthly_plan);
				// The char plus string concatenates, giving "/ " followed by the billed-monthly
				// text.
				String tvBilledMonths = '/' + " " + getString(R.string.billed_monthly);
				// A null or empty price is passed through unformatted, with the currency code as the currency
				// argument instead of a parsed symbol.
				if (StickyNotificationUtils.isNullOrEmpty(skuDetail.getPrice()))
				{
					return new PurchaseData(skuDetail.getSku(), skuDetail.getPrice(), tvBilledMonths, skuDetail.getPriceCurrencyCode(), title);
				}
				else
				{
					// Finds the first currency-symbol character in the price. Example: "$4.99"
					// gives symbol "$" and number "4.99"; "4,99 €" gives "€" and "4,99".
					Pattern p = Pattern.compile("\\p{Sc}");
					Matcher m = p.matcher(skuDetail.getPrice());

					String currencyString;
					String PPValueNocurrencyString;

					if (m.find())
					{
						currencyString = m.group();
						if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
						{
							LoggerFacade.debug(TAG, "Currency: " + currencyString);
						}
						// Every occurrence of the symbol is removed before trimming.
						PPValueNocurrencyString = skuDetail.getPrice().replace(currencyString, "").trim();
					}
					else
					{
						// With no symbol, "$" is assumed and the whole trimmed price is the
						// number, so "5.00" becomes "$ 5.00" in a left-to-right locale.
						currencyString = "$";
						if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
						{
							LoggerFacade.debug(TAG, "String Does not contains currency" + skuDetail.getPrice());
						}
						PPValueNocurrencyString = skuDetail.getPrice().trim();
					}

					StringBuffer sb = new StringBuffer();
					// Right-to-left locales put the number first: "$4.99" shows as "4.99 $", and
					// otherwise as "$ 4.99".
					if (DeviceUtils2.isRtlLocale())
					{
						sb.append(PPValueNocurrencyString.trim());
						sb.append(" ");
						sb.append(currencyString.trim());
					}
					else
					{
						sb.append(currencyString.trim());
						sb.append(" ");
						sb.append(PPValueNocurrencyString.trim());
					}
					// The parsed symbol is passed as the currency, whereas the empty-price branch
					// passes the currency code.
					return new PurchaseData(skuDetail.getSku(), sb.toString(), tvBilledMonths, currencyString, title);
				}
			}
			// Yearly plans use the same parsing as monthly ones, with the yearly title and
			// billed-yearly suffix.
			case "P1Y":
			{
				String tvPrice = getString(R.string.yearly_plan);
				String creditText = '/' + " " + getString(R.string.billed_yearly);

				if (StickyNotificationUtils.isNullOrEmpty(skuDetail.getPrice()))
				{
					return new PurchaseData(skuDetail.getSku(), skuDetail.getPrice(), creditText, skuDetail.getPriceCurrencyCode(), tvPrice);
				}
				else
				{
					Pattern p = Pattern.compile("\\p{Sc}");
					Matcher m = p.matcher(skuDetail.getPrice());

					String currencyString;
					String PPValueNocurrencyString;

					if (m.find())
					{
						currencyString = m.group();
						if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
						{
							LoggerFacade.debug(TAG, "Currency: " + currencyString);
						}
						PPValueNocurrencyString = skuDetail.getPrice().replace(currencyString, "").trim();
					}
					else
					{
						currencyString = "$";
						if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
						{
							LoggerFacade.debug(TAG, "String Does not contains currency" + skuDetail.getPrice());
						}
						PPValueNocurrencyString = skuDetail.getPrice().trim();
					}

					if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
					{
						LoggerFacade.debug(TAG, "Price:" + PPValueNocurrencyString);
					}

					StringBuffer sb = new StringBuffer();
					if (DeviceUtils2.isRtlLocale())
					{
						sb.append(PPValueNocurrencyString.trim());
						sb.append(" ");
						sb.append(currencyString.trim());
					}
					else
					{
						sb.append(currencyString.trim());
						sb.append(" ");
						sb.append(PPValueNocurrencyString.trim());
					}
					return new PurchaseData(skuDetail.getSku(), sb.toString(), creditText, currencyString, tvPrice);
				}
			}
			// Any other period, such as a weekly "P1W", is shown as a monthly plan with the same
			// price formatting.
			default:
				String title = getString(R.string.monthly_plan);
				String tvBilledMonths = '/' + " " + getString(R.string.billed_monthly);
				if (StickyNotificationUtils.isNullOrEmpty(skuDetail.getPrice()))
				{
					return new PurchaseData(skuDetail.getSku(), skuDetail.getPrice(), tvBilledMonths, skuDetail.getPriceCurrencyCode(), title);
				}
				else
				{
					Pattern p = Pattern.compile("\\p{Sc}");
					Matcher m = p.matcher(skuDetail.getPrice());

					String currencyString;
					String PPValueNocurrencyString;

					if (m.find())
					{
						currencyString = m.group();
						if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
						{
							LoggerFacade.debug(TAG, "Currency: " + currencyString);
						}
						PPValueNocurrencyString = skuDetail.getPrice().replace(currencyString, "").trim();
					}
					else
					{
						currencyString = "$";
						if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
						{
							LoggerFacade.debug(TAG, "String Does not contains currency" + skuDetail.getPrice());
						}
						PPValueNocurrencyString = skuDetail.getPrice().trim();
					}

					StringBuffer sb = new StringBuffer();
					if (DeviceUtils2.isRtlLocale())
					{
						sb.append(PPValueNocurrencyString.trim());
						sb.append(" ");
						sb.append(currencyString.trim());
					}
					else
					{
						sb.append(currencyString.trim());
						sb.append(" ");
						sb.append(PPValueNocurrencyString.trim());
					}
					return new PurchaseData(skuDetail.getSku(), sb.toString(), tvBilledMonths, currencyString, title);
				}
		}

	}

	/**
	 * Fills the license string's two placeholders with the EULA URL and then the privacy URL. The
	 * EULA URL comes from branding when non-empty, else from the policy store, else from
	 * StickyNotificationUtils; the privacy URL skips the branding step.
	 */
	public final String buildLicenseText()
	{
		String formattedText = getString(R.string.license_and_privacy);
		final BrandingPrefs brandingPrefs = BrandingPrefs.getInstance(UpgradeToPremiumActivity.this);

		PolicyPreferenceStore preferenceStore = PolicyPreferenceStore.getInstance(UpgradeToPremiumActivity.this);
		String retroEulaUrl = ((brandingPrefs.getEulaUrl() != null) && (!brandingPrefs.getEulaUrl().isEmpty())) ?
				brandingPrefs.getEulaUrl() : preferenceStore.getShowEulaUrl();

		String retroPPUrl = preferenceStore.getShowPrivacyPolicyUrl();

		LoggerFacade.debug(TAG, "retro.eulaUrl before = " + retroEulaUrl + ", privacyUrl = " + retroPPUrl);

		if (TextUtils.isEmpty(retroEulaUrl))
			retroEulaUrl = StickyNotificationUtils.getLicenseUrl(getApplicationContext());
		if (TextUtils.isEmpty(retroPPUrl))
			retroPPUrl = StickyNotificationUtils.getPrivacyUrl(getApplicationContext());
		LoggerFacade.debug(TAG, "retro.eulaUrl after = " + retroEulaUrl + ", privacyUrl = " + retroPPUrl);


		return String.format(formattedText, retroEulaUrl, retroPPUrl);
	}

	/**
	 * Receives link taps from the movement method set in setupButtons.
	 */
	public Handler linkHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only message code 100 is handled, and its obj must be an array of the tapped spans.
			if (msg.what == 100)
			{
				// URLs are resolved again with the same fallbacks as buildLicenseText; a span
				// opens a page only if its URL equals one of them exactly.
				PolicyPreferenceStore preferenceStore = PolicyPreferenceStore.getInstance(getApplicationContext());
				String eulaUrl = BrandingPrefs.getInstance(UpgradeToPremiumActivity.this).getEulaUrl();
				if (TextUtils.isEmpty(eulaUrl))
					eulaUrl = preferenceStore.getShowEulaUrl();
				String privacyUrl = preferenceStore.getShowPrivacyPolicyUrl();

				if (TextUtils.isEmpty(eulaUrl))
					eulaUrl = StickyNotificationUtils.getLicenseUrl(getApplicationContext());
				if (TextUtils.isEmpty(privacyUrl))
					privacyUrl = StickyNotificationUtils.getPrivacyUrl(getApplicationContext());

				for (Object span : (Object[]) msg.obj)
				{
					if (span instanceof URLSpan)
					{
						String spanUrl = ((URLSpan) span).getURL();
						LoggerFacade.debug(TAG, "retro.eulaUrl = " + eulaUrl + ", spanUrl = " + spanUrl + ", privacyUrl = " + privacyUrl);
						// The EULA is checked first, so if both URLs are equal the EULA branch
						// wins.
						if (spanUrl.equals(eulaUrl))
						{
							StickyNotificationUtils.openUrl(UpgradeToPremiumActivity.this, eulaUrl);
						}
						else if (spanUrl.equals(privacyUrl))
						{
							StickyNotificationUtils.openUrl(UpgradeToPremiumActivity.this, privacyUrl);
						}
					}
				}
			}
		}
	};

	/**
	 * Called by UpgradeFragment when the user confirms. ISP affiliates are sent to the renew web
	 * page; everyone else starts a purchase of the selected plan through the presenter.
	 */
	@Override
	public void onBuy()
	{
		// Tracking parameters are appended to the stored renew URL; a non-empty trimmed branding
		// renew URL takes precedence over it.
		String renewUrl = PolicyPreferenceStore.getInstance(UpgradeToPremiumActivity.this).getRenewUrl() + "&rnwsrc=sc&clicksrc=androidclient";
		String brandingRenewUrl = BrandingPrefs.getInstance(UpgradeToPremiumActivity.this).getRenewUrl().trim();

		String affilateType = BrandingPrefs.getInstance(UpgradeToPremiumActivity.this).getAffiliateType();
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
		{
			LoggerFacade.debug(TAG, "renew url = " + (TextUtils.isEmpty(brandingRenewUrl) ? renewUrl : brandingRenewUrl));
		}

		// In the flex case, the fragment is closed and the screen left right after the action;
		// otherwise both stay as they are.
		if (PolicyPreferenceStore.getInstance(UpgradeToPremiumActivity.this).isFlex())
		{
			if (affilateType != null && affilateType.equalsIgnoreCase("ISP"))
			{
				StickyNotificationUtils.openUrl(UpgradeToPremiumActivity.this, TextUtils.isEmpty(brandingRenewUrl) ? renewUrl : brandingRenewUrl);
			}
			else
			{
				if (selectedIndex != -1 && skuList.size() > 0)
				{
					billingManager.onUpgradeClicked(skuList.get(selectedIndex));
				}
			}
			if (LoggerFacade.isLoggable(TAG, Log.DEBUG))
			{
				LoggerFacade.debug(TAG, "onBackPressed called from:onBuyButtonClick");
			}
			// Pops the fragment, then onBackPressed runs the splash or close logic.
			closeTopFragment();
			onBackPressed();
		}
		else
		{
			if (affilateType != null && affilateType.equalsIgnoreCase("ISP"))
			{
				StickyNotificationUtils.openUrl(UpgradeToPremiumActivity.this, TextUtils.isEmpty(brandingRenewUrl) ? renewUrl : brandingRenewUrl);
			}
			else
			{
				if (selectedIndex != -1 && skuList.size() > 0)
				{
					billingManager.onUpgradeClicked(skuList.get(selectedIndex));
				}
			}
		}
	}
}
