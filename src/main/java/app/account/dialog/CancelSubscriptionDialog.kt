/*
 * A dialog fragment that shows a fixed notice about cancelling a subscription. It has one "got it"
 * button, which closes the dialog through the companion handler.
 */
package app.account.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zenrivio.safeconnectui.R
import base.BaseDialogFragment

class CancelSubscriptionDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The dialog theme is applied first, before the builder inflates the layout and creates
        // the dialog.
        setStyle(0, R.style.MyDialogStyle)

        var contentView: View? = null
        val dialogBuilder = AlertDialog.Builder(getContext()).also {
            val inflater = requireActivity().layoutInflater
            // The layout is inflated with a null root because the AlertDialog gets it through
            // setView rather than attaching it to a parent.
            contentView = inflater.inflate(R.layout.dialog_cancel_subscription, null)

            contentView?.apply {
                setupGotItButton(this)
            }

            it.setView(contentView)
        }
        // The return inside also exits onCreateDialog with the built dialog; only outside touches
        // are blocked, so the back key can still cancel it.
        dialogBuilder.create().also { dialog ->
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }
    }

    fun setupGotItButton(parentView: View?) {
        parentView?.findViewById<Button>(R.id.btn_got_it)?.apply {
            // The colour is resolved without a theme, so the same primary button colour is used
            // under any dialog style.
            this.setBackgroundColor(this@CancelSubscriptionDialog.getResources().getColor(R.color.primary_btn_bg_color, null))
            setOnClickListener {
                onGotItClicked(this@CancelSubscriptionDialog, it)
            }
        }
    }

    companion object {
        /**
         * The view argument is ignored; a click always just dismisses the dialog.
         */
        fun onGotItClicked(dialog: CancelSubscriptionDialog, view: View?) {
            dialog.dismiss()
        }
    }
}
