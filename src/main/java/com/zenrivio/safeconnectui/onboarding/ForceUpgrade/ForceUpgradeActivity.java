/*
 * Shows the update-available screen and passes every tap to a ForceUpgradePresenter, which calls
 * back through the ForceUpgradeView methods here to close the screen, open the store or Wi-Fi
 * settings, open the landing screen, or change the controls. onCreate builds the presenter and
 * calls initialize, reads the optional "force_from_app" extra into forceFromApp, and then binds
 * the toolbar and views. The click listeners are fields, so they exist before setupViews attaches
 * them. forceFromApp decides whether the dismiss icon goes through the presenter or just closes
 * the screen, and it is passed along with update-later taps.
 */
package com.zenrivio.safeconnectui.onboarding.ForceUpgrade;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnectui.R;

import fonts.FontUtils;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import upgrade.ForceUpgradePresenter;
import upgrade.ForceUpgradeView;
import util.StickyNotificationUtils;

/**
 *
 * Displays a warning to the user that a new version is available
 *
 */
public class ForceUpgradeActivity extends AppCompatActivity implements ForceUpgradeView
{
	/**
	 * Created in onCreate; every listener and onResume dereference it, so they depend on onCreate
	 * having run first.
	 */
	public ForceUpgradePresenter presenter;
	public Button updateButton;
	public TextView updateLaterText;
	public CheckBox dontShowCheckBox;
	/**
	 * Stays false unless the launching intent carries the "force_from_app" extra.
	 */
	public boolean forceFromApp = false;

	public View.OnClickListener dontShowCheckedListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// CheckBox toggles itself before calling its click listener, so this is the new state.
			boolean isChecked = ((CheckBox) v).isChecked();
			presenter.onDontShowChecked(isChecked);
		}
	};


	public View.OnClickListener dismissClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// When launched with the flag, the dismiss icon acts like the update-later link and
			// lets the presenter decide; otherwise it only closes this screen.
			if (forceFromApp)
			{
				presenter.onUpdateLaterClicked(forceFromApp);
			}
			else
			{
				finish();
			}
		}
	};

	public View.OnClickListener updateClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			presenter.onUpdateClicked();
		}
	};

	public View.OnClickListener updateLaterClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			presenter.onUpdateLaterClicked(forceFromApp);
		}
	};

	@Override
	public void closeScreen()
	{
		finish();
	}

	@Override
	public void openMarketForUpdate()
	{
		String packageName = DeviceUtils2.getPackageName(this);
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageName)));
	}

	@Override
	public void openLandingScreen()
	{
		// SINGLE_TOP with CLEAR_TOP reuses an existing landing activity and removes the activities
		// above it; finish then also removes this screen.
		startActivity(MSCIntents.SHOW_LANDING_SCREEN.toIntent(this).setFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	@Override
	public void setDontShowCheckboxVisible(boolean showCheckbox)
	{
		if (showCheckbox)
		{
			dontShowCheckBox.setVisibility(View.VISIBLE);
			// Pushes the checkbox's current state to the presenter as soon as it becomes visible,
			// so the presenter matches what the user sees.
			presenter.onDontShowChecked(dontShowCheckBox.isChecked());
		}
		else
		{
			dontShowCheckBox.setVisibility(View.GONE);
		}
	}

	public final void setupViews()
	{
		TextView textView = (TextView) findViewById(R.id.tvTitle);
		textView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

		textView = (TextView) findViewById(R.id.tvDesc);
		textView.setTypeface(FontUtils.getTypeface(this));
		updateButton = (Button) findViewById(R.id.btnUpdate);
		updateButton.setOnClickListener(updateClickListener);
		updateButton.setTypeface(FontUtils.getTypeface(this));
		updateLaterText = (TextView) findViewById(R.id.tvUpdateLater);
		updateLaterText.setOnClickListener(updateLaterClickListener);
		updateLaterText.setTypeface(FontUtils.getTypeface(this));

		// This checkbox id comes from a different R class than the other views. It starts GONE and
		// is only shown when the presenter calls setDontShowCheckboxVisible(true).
		dontShowCheckBox = (CheckBox) findViewById(com.zenrivio.baseuiframework.R.id.dontShowCheckbox);
		dontShowCheckBox.setTypeface(FontUtils.getTypeface(this));
		dontShowCheckBox.setVisibility(View.GONE);
		dontShowCheckBox.setOnClickListener(dontShowCheckedListener);
	}

	private void setupToolbar()
	{
		if (getSupportActionBar() != null)
		{
			// The existing action bar is hidden before the layout's own toolbar is installed as
			// the support action bar.
			getSupportActionBar().hide();
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMain);
		setSupportActionBar(toolbar);
		ImageView iv = (ImageView) findViewById(R.id.ivMenuBtnToolbarMain);
		// The toolbar's menu button is reused as a dismiss button.
		iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_header_dismiss));
		iv.setOnClickListener(dismissClickListener);
	}

	@Override
	public void openWifiSettings()
	{
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}

	@Override
	public void onFinishRequested()
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_upgrade);

		presenter = new ForceUpgradePresenter(this, getApplicationContext());
		presenter.initialize();

		Bundle b;
		b = this.getIntent().getExtras();
		if (null != b && b.containsKey("force_from_app"))
		{
			// The default of false is only a fallback, because containsKey has already been
			// checked.
			forceFromApp = b.getBoolean(
					"force_from_app", false);
			if (LoggerFacade.isLoggable("FORCE", Log.DEBUG))
			{
				LoggerFacade.debug("FORCE", "FORCE_FROM_APP = "
						+ forceFromApp);
			}
		}

		setupToolbar();
		setupViews();
	}

	@Override
	public void onResume()
	{
		// The presenter is notified before super.onResume runs.
		presenter.onResume();
		super.onResume();
	}

	@Override
	public void setUpdateLaterText(String text)
	{
		updateLaterText.setText(text);
	}

	@Override
	public void setUpdateButtonEnabled(boolean enabled)
	{
		// Clickability alone controls whether taps reach the listener; the colours below only show
		// that state.
		updateButton.setClickable(enabled);
		if (enabled)
		{
			updateButton.setTextColor(StickyNotificationUtils.getColorCompat(this, R.color.white));
			updateButton.setBackgroundColor(StickyNotificationUtils.getColorCompat(this, R.color.primary_btn_bg_color));
		}
		else
		{
			updateButton.setTextColor(StickyNotificationUtils.getColorCompat(this, R.color.gray_stroke));
			updateButton.setBackgroundColor(StickyNotificationUtils.getColorCompat(this, R.color.grey_connecting));
		}
	}
}
