/*
 * A purchase confirmation page whose Buy button calls the listener passed to the constructor and
 * whose Cancel button pops the parent back stack.
 */
package com.zenrivio.safeconnectui.billing.Upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.zenrivio.safeconnectui.R;

/**
 * Confirms the chosen plan; Buy hands over to the activity's onBuy, Cancel closes this page.
 */
public class UpgradeFragment extends Fragment
{
	public interface BuyListener
	{
		void onBuy();
	}

	/**
	 * Kept for whoever builds or reads this page; the view code never uses it.
	 */
	public SkuDetails skuDetails;
	public BuyListener buyListener;

	public UpgradeFragment(SkuDetails skuDetails, BuyListener buyListener)
	{
		this.skuDetails = skuDetails;
		this.buyListener = buyListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_upgrade_gl, container, false);
		// Calls the listener given at construction with no null check, so a page built with a null
		// listener throws on Buy.
		view.findViewById(R.id.btnBuy).setOnClickListener(v -> buyListener.onBuy());
		// popBackStack removes this page only if the transaction that added it was put on the back
		// stack.
		view.findViewById(R.id.btnCancel).setOnClickListener(v -> getParentFragmentManager().popBackStack());
		return view;
	}
}
