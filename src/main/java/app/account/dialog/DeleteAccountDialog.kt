/*
 * A confirmation dialog that deletes the user's account. A checkbox gates the continue button, and
 * a click shows a progress dialog, then sends the request through RetroApiHelper with this
 * fragment registered as the listener. The result comes back through onSuccess2 and onError2. A
 * DeleteAccountResponse starts device removal, any other result closes everything including the
 * host activity, and an error shows a toast but keeps the dialog open for another try.
 */
package app.account.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import app.activation.ActivationListener
import app.activation.RetroApiHelper
import app.dialog.ProgressAlertDialog
import app.logging.LoggerFacade
import app.network.DeviceUtils2
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore
import com.zenrivio.safeconnect.framework.retrofit.request.DeleteAccountRequest
import com.zenrivio.safeconnect.framework.retrofit.response.DeleteAccountResponse
import com.zenrivio.safeconnectui.R
import base.BaseDialogFragment

class DeleteAccountDialog(private val request: DeleteAccountRequest): BaseDialogFragment(),
    ActivationListener {

    private val logTag = "DeleteAccountDialog"

    /**
     * This is set only by showProgressDialog, so dismissProgressDialog must not run before a
     * delete click has shown it, or the lateinit access throws.
     */
    lateinit var progressDialog: ProgressAlertDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        setStyle(0, R.style.MyDialogStyle)

        var contentView: View? = null
        val dialogBuilder = AlertDialog.Builder(getContext()).also {
            val inflater = requireActivity().layoutInflater
            contentView = inflater.inflate(R.layout.dialog_delete_account, null)

            contentView?.apply {
                setupViews(this, request)
            }

            it.setView(contentView)
        }
        dialogBuilder.create().also { dialog ->
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }
    }

    /**
     * The button is only tinted grey here, not disabled, so an early click is possible;
     * onDeleteClicked rechecks the checkbox and ignores it.
     */
    fun setupViews(parentView: View?, deleteAccountRequest: DeleteAccountRequest) {

        val btnContinue = parentView?.findViewById<Button>(R.id.btn_continue)
        val checkBox = parentView?.findViewById<CheckBox>(R.id.chk_confirmation)

        btnContinue?.setBackgroundColor(getResources().getColor(R.color.grey, null))

        checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            run {
                // The checkbox state is read from buttonView, which gives the same value as the
                // isChecked parameter; enabled state and colour always change together.
                if (buttonView?.isChecked == true) {
                    btnContinue?.isEnabled = true
                    btnContinue?.setBackgroundColor(getResources().getColor(R.color.primary_btn_bg_color, null))
                }
                else {
                    btnContinue?.isEnabled = false
                    btnContinue?.setBackgroundColor(getResources().getColor(R.color.grey, null))
                }
            }
        }

        btnContinue?.apply {
            setOnClickListener {
                onDeleteClicked(checkBox, this@DeleteAccountDialog, deleteAccountRequest, it)
            }
        }
    }

    /**
     * The listener is registered before the call is made, so the outcome of this request reaches
     * onSuccess2 or onError2 on this fragment.
     */
    fun sendDeleteRequest(deleteAccountRequest: DeleteAccountRequest) {
        RetroApiHelper.setListener(this)
        RetroApiHelper.deleteAccount(requireContext(), deleteAccountRequest)
    }

    private fun showProgressDialog() {
        progressDialog = ProgressAlertDialog.create(requireContext(), getString(com.zenrivio.baseuiframework.R.string.popup_page_loading_title), null, true, false)
        progressDialog.show()
    }

    private fun dismissProgressDialog() {
        // Dismissing is skipped while the activity is finishing, since the window may already be
        // torn down.
        if (!requireActivity().isFinishing) {
            progressDialog.dismiss()
        }
    }

    /**
     * On a DeleteAccountResponse the progress dialog stays up and device removal follows. Any
     * other result type dismisses the progress dialog and this dialog, then finishes the activity.
     */
    override fun onSuccess2(result: Any?) {
        if(result is DeleteAccountResponse) {
            val pref = PolicyPreferenceStore.getInstance(requireContext())
            // This device's id is stored as the device to modify ahead of the removeDevice call.
            pref.deviceIdToModify = DeviceUtils2.getDeviceId(requireContext())
            RetroApiHelper.removeDevice(requireContext(), true)
        }
        else {
            dismissProgressDialog()
            dismiss()
            requireActivity().finish()
        }
    }

    override fun onError2(error: Int) {
        if (LoggerFacade.isLoggable(logTag, Log.ERROR))
            LoggerFacade.error(logTag, "MSC.RetroAPI.Delete failed, error = " + error)
        // The listener is cleared so late callbacks no longer reach this fragment. The dialog
        // itself stays open, so the user can press continue again.
        RetroApiHelper.setListener(null)
        dismissProgressDialog()
        when (error) {
            // 1: no network connectivity
            1 -> Toast.makeText(
                requireContext(),
                getResources().getString(com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text),
                Toast.LENGTH_SHORT
            ).show()

            else -> Toast.makeText(
                requireContext(),
                getResources().getString(R.string.popup_generic_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    companion object {
        /**
         * The checkbox is checked again at click time, so a missing checkbox or an unchecked one
         * sends nothing.
         */
        fun onDeleteClicked(checkBox: CheckBox?, deleteAccountDialog: DeleteAccountDialog, request: DeleteAccountRequest, view: View?) {
            checkBox?.apply {
                if(isChecked) {
                    deleteAccountDialog.showProgressDialog()
                    deleteAccountDialog.sendDeleteRequest(request)
                }
            }
        }
    }

}
