package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.baseuiframework.R;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import base.BaseDialogFragment;
import fonts.FontUtils;
import listeners.DialogActionListener;
import app.logging.LoggerFacade;

/**
 * Builds its dialog from a VPNDialogItem kept in the arguments under "vpn_dialog_item"; the
 * listener is held separately, per instance and in a static field.
 */
public class VpnPrimaryDialogFragment extends BaseDialogFragment
{
	public VPNDialogItem dialogItem;

	public boolean dontShowAgain = false;

	/**
	 * Static, so all instances share it and every createInstance call replaces it; a dialog uses
	 * the listener it was created with and falls back to this one.
	 */
	public static DialogActionListener listener;

	private DialogActionListener dialogListener;

	private DialogActionListener currentListener()
	{
		return dialogListener != null ? dialogListener : listener;
	}

	/**
	 * Same as createInstance with canCancelable true.
	 */
	public static VpnPrimaryDialogFragment newInstance(VPNDialogItem dialogItem, DialogActionListener listener)
	{
		return createInstance(dialogItem, listener, true);

	}

	public static VpnPrimaryDialogFragment createInstance(VPNDialogItem dialogItem, DialogActionListener listener
			, boolean canCancelable)
	{
		VpnPrimaryDialogFragment.listener = listener;
		VpnPrimaryDialogFragment frag = new VpnPrimaryDialogFragment();
		frag.dialogListener = listener;
		Bundle args = new Bundle();
		args.putParcelable("vpn_dialog_item", dialogItem);
		frag.setArguments(args);
		frag.setCancelable(canCancelable);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The item is reread from the arguments under the same key createInstance stored it with.
		if ( getArguments() != null)
		{
			dialogItem = getArguments().getParcelable("vpn_dialog_item");
		}
		if(LoggerFacade.isLoggable("PrimaryDialog", Log.DEBUG))
			LoggerFacade.debug("PrimaryDialog", "dialog called: ");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_primary, null);
		setupViews(view);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because it's going in the dialog layout
		builder.setView(view);
		return  builder.create();

	}

	private void setupViews(View view)
	{
		ImageView imgv = (ImageView)view.findViewById(R.id.ivPrimaryDialog);
		// An image id of -1 means no image, and the view is hidden.
		if(dialogItem.getImageResId() != -1){
			imgv.setVisibility(View.VISIBLE);
			imgv.setImageResource(dialogItem.getImageResId());
		}else{
			imgv.setVisibility(View.GONE);
		}

		TextView content = (TextView)view.findViewById(R.id.tvPrimaryDialogContent);
		content.setText(dialogItem.getContent());
		content.setTypeface(FontUtils.getTypeface(getActivity()));
		// A colour of -1 keeps the layout's text colour.
		if (dialogItem.getContentColor() != -1)
		{
			content.setTextColor(dialogItem.getContentColor());
		}

		// With no checkbox text the checkbox stays hidden and dontShowAgain keeps its false
		// default.
		if(dialogItem.getCheckboxText() != null){
			CheckBox chk = (CheckBox) view.findViewById(R.id.dontShowCheckbox);
			chk.setText(dialogItem.getCheckboxText());
			chk.setTypeface(FontUtils.getTypeface(getActivity()));
			chk.setVisibility(View.VISIBLE);
			chk.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(((CheckBox)v).isChecked())
						dontShowAgain = true;
					else
						dontShowAgain = false;

				}
			});
		}else{
			// hide it
			view.findViewById(R.id.dontShowCheckbox).setVisibility(View.GONE);
		}

		Button btnOK = (Button)view.findViewById(R.id.btnOKPriamary);
		btnOK.setText(dialogItem.getPositiveText());
		btnOK.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The checkbox choice is saved only for the manual-disconnect dialog and only when
				// a listener is set; dismiss runs either way.
				DialogActionListener l = currentListener();
				if( l != null)
				{
					l.onPositiveButtonClick(dialogItem.getDialogId());
					if (dialogItem.getDialogId() == VPNDialogItem.VPNDialog.DLG_VPN_MANUALLY_DISCONNET.getId())
						PolicyPreferenceStore.getInstance(getContext()).setDontShowVpnDisconnectPopup(dontShowAgain);
				}
				dismiss();
			}
		});
		// A null negative text hides the cancel button.
		if(dialogItem.getNegativeText() != null){
			Button btnCancel = (Button)view.findViewById(R.id.btnCancelSecondary);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText(dialogItem.getNegativeText());
			btnCancel.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);
			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DialogActionListener l = currentListener();
					if( l != null) {
						l.onNegativeButtonClick(dialogItem.getDialogId());
						if (dialogItem.getDialogId() == VPNDialogItem.VPNDialog.DLG_VPN_MANUALLY_DISCONNET.getId())
							PolicyPreferenceStore.getInstance(getContext()).setDontShowVpnDisconnectPopup(dontShowAgain);

					}
					dismiss();
				}
			});
		}else{
			// hide it
			view.findViewById(R.id.btnCancelSecondary).setVisibility(View.GONE);
		}


	}



}
