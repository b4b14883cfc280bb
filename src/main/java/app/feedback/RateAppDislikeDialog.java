package app.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.activation.ActivationListener;
import app.activation.RetroApiHelper;
import app.dialog.ProgressAlertDialog;
import app.dialog.VpnPrimaryDialogFragment;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.retrofit.request.FeedbackRequest;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.feedBackMgr.SecondaryDialogData;
import base.BaseDialogFragment;
import util.StickyNotificationUtils;
import fonts.FontUtils;
import listeners.DialogActionListener;

/**
 * Collects free-text feedback plus an email, validates both and posts them. The result arrives
 * through onSuccess2 or onError2.
 */
public class RateAppDislikeDialog extends BaseDialogFragment implements View.OnClickListener,
        ActivationListener {

    private static final String TAG = "RateAppDislikeDialog";

    // Progress dialog container
    public ProgressAlertDialog progressDialog = null;
    public EditText feedbackInput;
    public EditText emailInput;
    public TextView feedbackError;
    public TextView emailError;
    /**
     * feedbackText and emailText are copied from the inputs only when Send passes validation;
     * submitFeedback reads these copies.
     */
    public String feedbackText;
    public String emailText;

    /**
     * This method is triggered to start the processing indicator on the dialog
     */
    private void showProgressDialog() {
        // A non-null progressDialog means one is already showing, so repeated calls create at most
        // one.
        if (progressDialog == null) {
            progressDialog = ProgressAlertDialog.create(getHostActivity(), getString(com.zenrivio.baseuiframework.R.string.popup_page_processing_text),
                    null, true, false);
            progressDialog.show();
        }
    }

    /**
     * This method dismissed the processing dialog
     */
    private void dismissProgressDialog() {
        // Skipped while the activity is finishing, in which case progressDialog stays non-null.
        if (!getHostActivity().isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * This method shows the secondary dialog with the given title and content
     * and dismisses this dialog.
     */
    public final void showSecondaryDialog(String dialogTitle, String dialogContent) {

        SecondaryDialog secondaryDialog;
        String closeText = getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text);

        //Create custom secondary dialog data
        SecondaryDialogData secondaryDialogData = new SecondaryDialogData(222,
                dialogTitle, dialogContent, closeText, -1);
        FragmentManager fragmentmanager = getHostActivity().getSupportFragmentManager();
        // With a null callback, closing the thanks dialog notifies nobody. It also replaces
        // SecondaryDialog's shared static callback.
        secondaryDialog = SecondaryDialog.newInstance(secondaryDialogData,null);
        secondaryDialog.show(fragmentmanager, "Secondary Dialog");
        dismiss();
    }

    /**
     * Method to inflate the rate app dailog
     * @param savedInstanceState bundle received on restoring application
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "dialog called: ");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_rate_app_dislike, null);
        setupViews(mView);

        builder.setView(mView);

        return builder.create();
    }

    /**
     * Method to implement onClick on the views
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvNegativeBtn) {
            dismiss();
        } else if (v.getId() == R.id.tvPositiveBtn) {

            // Marks the email as touched, so from now on leaving it for the feedback field
            // validates it too.
            if (!emailInput.isActivated()) {
                emailInput.setActivated(true);
            }

            // Validate user input before submission
            if (validateFeedback(feedbackInput.getText().toString())
                    && validateEmail(emailInput.getText().toString())) {
                // On validation success
                // Enable network check and submit data
                if (DeviceUtils2.isNetworkAvailable(getHostActivity())) {
                    // Reached only when both checks pass. Because && short-circuits, the email is
                    // not checked, and its error not refreshed, while the feedback is blank.
                    feedbackText = feedbackInput.getText().toString();
                    emailText = emailInput.getText().toString();

                    // The request goes out first. Both callbacks later remove the progress dialog
                    // through dismissProgressDialog.
                    submitFeedback();
                    showProgressDialog();
                } else {
                    // Display error dialog: no network available
                    showNoInternetDialog(getResources().getString(
                            com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text));
                }
            }
        }
    }

    /**
     * This method initializes the views and listeners for the rate app dislike dialog
     * @param mView root view of the dialog
     */
    public final void setupViews(View mView) {
        TextView tvTitle = mView.findViewById(R.id.tvTitleRateApp);
        tvTitle.setTypeface(FontUtils.getTypeface(getHostActivity()), Typeface.BOLD);

        feedbackInput = mView.findViewById(R.id.etFeedbackRateApp);
        feedbackInput.setTypeface(FontUtils.getTypeface(getHostActivity()));
        // The maximum character count from resources is formatted into the hint text.
        feedbackInput.setHint(getString(com.zenrivio.safeconnectui.R.string.rate_app_dislike_content_hint,
                getResources().getInteger(R.integer.rate_app_feedback_max_chars)));
        feedbackInput.setOnFocusChangeListener(new FocusListener());

        feedbackError = mView.findViewById(R.id.tvFeedbackErrorRateApp);
        feedbackError.setTypeface(FontUtils.getTypeface(getHostActivity()));

        emailInput = mView.findViewById(R.id.etEmailRateApp);
        emailInput.setTypeface(FontUtils.getTypeface(getHostActivity()));
        emailInput.setOnFocusChangeListener(new FocusListener());
        // The email starts inactive, so moving focus back to feedback does not flag an email the
        // user never touched.
        emailInput.setActivated(false);

        emailError = mView.findViewById(R.id.tvEmailErrorRateApp);
        emailError.setTypeface(FontUtils.getTypeface(getHostActivity()));

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hide error
                if (getEmailError().getVisibility() == View.VISIBLE) {
                    // Any edit to the email hides its error until the next validation.
                    getEmailError().setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView btnNegative = mView.findViewById(R.id.tvNegativeBtn);
        btnNegative.setText(getString(com.zenrivio.safeconnectui.R.string.cancel));
        btnNegative.setTypeface(FontUtils.getTypeface(getHostActivity()));
        btnNegative.setOnClickListener(this);

        TextView btnPositive = mView.findViewById(R.id.tvPositiveBtn);
        btnPositive.setText(getString(com.zenrivio.safeconnectui.R.string.send));
        btnPositive.setTypeface(FontUtils.getTypeface(getHostActivity()));
        btnPositive.setOnClickListener(this);
    }

    /**
     * This class implements the focus listeners for the feedback and email input fields
     */
    public class FocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus entering one field validates the other field and moves the selection
            // highlight.
            if (v.getId() == R.id.etFeedbackRateApp) {
                if (hasFocus) {
                    setInputFocus(false);
                } else {
                    getFeedbackInput().setSelected(false);
                }
            } else if (v.getId() == R.id.etEmailRateApp) {
                if (hasFocus) {
                    // Focusing the email counts as touching it, which enables its validation
                    // later.
                    if (!getEmailInput().isActivated()) {
                        getEmailInput().setActivated(true);
                    }
                    setInputFocus(true);
                } else {
                    getEmailInput().setSelected(false);
                }
            }
        }
    }

    /**
     * This method handles the focus on the feedback and email fields
     * @param hasFocusEmail true when the email field gained focus
     */
    public final void setInputFocus(boolean hasFocusEmail) {
        // Select email address field when it gained focus
        if (hasFocusEmail) {
            feedbackInput.setSelected(false);
            emailInput.setSelected(true);

            // User has completed editing feedback, do validation
            validateFeedback(feedbackInput.getText().toString());

            // clear the error bar
            emailError.setVisibility(View.GONE);
            // Called from a focus change that has already given the email focus, so this request
            // leaves focus where it is.
            emailInput.requestFocus();
        } else {
            emailInput.setSelected(false);

            // User has completed editing email, do validation
            if (emailInput.isActivated()) {
                // The email is validated only once activated, that is after it was focused or Send
                // was pressed.
                validateEmail(emailInput.getText().toString());
            }

            feedbackInput.setSelected(true);
            feedbackError.setVisibility(View.GONE);
            feedbackInput.requestFocus();
        }
    }

    /**
     * Method to get reference to the feedback input widget
     */
    private EditText getFeedbackInput() {
        return feedbackInput;
    }

    /**
     * Method to get reference to the email error widget
     */
    private TextView getEmailError() {
        return emailError;
    }

    /**
     * Method to get reference to the email input widget
     */
    private EditText getEmailInput() {
        return emailInput;
    }

    /**
     * Method to validate the value provided as email
     * @param value email text
     * @return true when the email is valid
     */
    public final boolean validateEmail(String value) {
        // Emptiness is checked first, so an empty field gets its own message rather than the
        // format error.
        if (StickyNotificationUtils.isNullOrEmpty(value)) {
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(getString(com.zenrivio.safeconnectui.R.string.email_field_cant_empty));
            return false;
        }

        if (StickyNotificationUtils.isValidEmail(value)) {
            emailError.setVisibility(View.GONE);
            return true;
        }

        emailError.setVisibility(View.VISIBLE);
        emailError.setText(getString(com.zenrivio.safeconnectui.R.string.invalid_email_format));
        return false;
    }

    /**
     * Method to validate the value provided as feedback
     * @param value feedback text
     * @return true when the feedback is not empty
     */
    public final boolean validateFeedback(String value) {
        // Callers pass EditText text, never null. trim() makes whitespace-only feedback count as
        // empty.
        if (StickyNotificationUtils.isNullOrEmpty(value.trim())){
            feedbackError.setVisibility(View.VISIBLE);
            feedbackError.setText(getString(com.zenrivio.safeconnectui.R.string.feedback_cant_be_empty));
            return false;
        }
        feedbackError.setVisibility(View.GONE);
        return true;

    }

    /**
     * This method submits the feedback to BE for storage
     */
    public final void submitFeedback() {

        // The request carries an array, here holding the single feedback entry.
        FeedbackRequest.Feedback[] feedbackList = new FeedbackRequest.Feedback[1];
        FeedbackRequest.Feedback feedback = new FeedbackRequest.Feedback(feedbackText);
        feedbackList[0] = feedback;

        FeedbackRequest request = new FeedbackRequest(getHostActivity(),
                getHostActivity().getString(com.zenrivio.safeconnectui.R.string.app_name),
                emailText,
                feedbackList);

        // Register for event callbacks and submit
        RetroApiHelper.setListener(this);
        // The listener is registered before posting, so the result reaches this dialog. Each
        // callback clears it again.
        RetroApiHelper.postFeedback(getHostActivity().getApplicationContext(), request);
    }

    /**
     * This method sets the dialog window width to 99% of the screen width.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Get Dialog window
        Window window = getDialog().getWindow();
        // center the dialog
        window.setGravity(Gravity.CENTER);
        // Get the width
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Truncated to an int; a 1080 px wide display gives 1069 (1069.2 rounded down).
        int width = (int) (size.x * 0.99);

        // set width to nearly the device width and height to wrap content
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        // A result that arrives after this dialog is gone, for example after a rotation, is
        // dropped rather than delivered to a detached dialog.
        if (RetroApiHelper.getListener() == this) {
            RetroApiHelper.setListener(null);
        }
        super.onDestroy();
    }

    // callback method when the posting of the feedback data succeeded
    @Override
    public void onSuccess2(Object jsonObject) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "MSC.RetroAPI.feedback: onSuccess called");
        }

        // Unregister from events
        RetroApiHelper.setListener(null);
        dismissProgressDialog();

        // switch to the thanks content dialog
        showSecondaryDialog(getString(com.zenrivio.safeconnectui.R.string.user_feedback_thanks_title),
                getString(com.zenrivio.safeconnectui.R.string.user_feedback_thanks_content));
        dismiss();
    }


    // callback method when the posting of the feedback data has failed
    @Override
    public void onError2(int errorCode) {
        if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
            LoggerFacade.error(TAG, "MSC.RetroAPI.feedback.Data Posted failed, error = " + errorCode);
        }

        // Unregister from events
        RetroApiHelper.setListener(null);

        dismissProgressDialog();

        // Code 1 gets the no-internet text; every other code gets the generic error.
        if (errorCode == 1) {
            // Show no connectivity error
            showNoInternetDialog(getResources().getString(
                    com.zenrivio.safeconnect.registration.R.string.popup_no_internet_general_text));
            return;
        }

        String msg = getResources().getString(com.zenrivio.safeconnectui.R.string.popup_generic_error);

        // Display generic error dialog
        showNoInternetDialog(msg);
    }

    /**
     * Method to display an error dialog, e.g. on offline or no internet connectivity
     */
    public final void showNoInternetDialog(String msg) {

        VPNDialogItem vpnDlgItem = new VPNDialogItem(
                VPNDialogItem.VPNDialog.DLG_NO_INTERNET.getId(),
                msg,
                getResources().getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);
        // Both listener methods are empty, so the error dialog simply closes.
        BaseDialogFragment noInternetDlg = VpnPrimaryDialogFragment.newInstance(vpnDlgItem,
                new DialogActionListener() {
                    @Override
                    public void onPositiveButtonClick(int dialogId) {
                    }

                    @Override
                    public void onNegativeButtonClick(int dialogId) {
                    }
                });

        // Show the dialog
        try {
            // show() throws IllegalStateException once the host has saved its state, for example
            // when a callback arrives in the background. The dialog is then dropped after logging.
            noInternetDlg.show(getHostActivity().getSupportFragmentManager(), "no internet dialog");
        } catch (IllegalStateException ise) {
            LoggerFacade.error(TAG, "error in showing the dialog " + ise.getMessage());
        }
    }
}
