/*
 * Collects contact and mailing details for an account-deletion request, checks them as the user
 * types or leaves a field, and hands the filled request to a dialog. onCreate sets the layout,
 * title and stored email, and onResume looks up every view into lateinit fields and attaches
 * focus, text and checkbox listeners. Each listener marks or recolours its own field, then calls
 * updateSubmitButton, which recomputes the button's enabled state and colour from the current
 * texts and checkboxes. The submit click builds a DeleteAccountRequest from the field texts and
 * shows DeleteAccountDialog with it.
 */
package com.zenrivio.safeconnectui.home.myAccountMgr

import android.os.Bundle
import android.text.Editable
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast

import com.zenrivio.baseuiframework.activityManager.BaseActivity
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore
import com.zenrivio.safeconnect.framework.retrofit.request.DeleteAccountRequest
import com.zenrivio.safeconnectui.R
import com.zenrivio.safeconnectui.widget.TextInputLayout

import app.account.dialog.DeleteAccountDialog

import util.InputValidator

import text.TextChangeWatcher

/**
 * No valid or invalid flags are stored per field; updateSubmitButton reads every field's text
 * again each time it runs, so the button state always reflects the current form rather than a
 * history of events.
 */
class DeleteAccountActivity : BaseActivity() {

    /**
     * Sets the layout and title and fills the email once. View lookups and all listeners are
     * attached in onResume, so the lateinit fields are not usable before the first onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.delete_account_form)
        // The email is filled in once here, before any text watcher is attached, so this setText
        // triggers no validation callback. That also keeps updateSubmitButton from running before
        // submitButton is assigned in onResume.
        findViewById<EditText>(R.id.edt_mail).setText(PolicyPreferenceStore.getInstance(this).userEmail.toString())

        setTitleText(getString(R.string.delete_my_account))

    }

    /**
     * Runs on every resume, not once, and re-does all lookups and listener registration each time.
     * submitButton is assigned only after the listeners are attached, and every listener ends in
     * updateSubmitButton, which reads submitButton, so nothing earlier in this method may fire a
     * listener.
     */
    override fun onResume() {
        super.onResume()

        // Each EditText here is paired with the TextInputLayout of the same field further down,
        // for example mobileEdit with phoneLayout. mailEdit and mailingPrefsGroup get no listeners
        // and no layout.
        fullNameEdit = findViewById(R.id.edt_full_name)
        mobileEdit = findViewById(R.id.edt_mob_no)
        mailEdit = findViewById(R.id.edt_mail)
        companyEdit = findViewById(R.id.edt_cmp)
        addressEdit = findViewById(R.id.edt_address)
        cityEdit = findViewById(R.id.edt_city)
        zipCodeEdit = findViewById(R.id.edt_zip_code)
        mailingPrefsGroup = findViewById(R.id.rb_mailing_prefs)

        countryEdit = findViewById(R.id.edt_country)
        stateEdit = findViewById(R.id.edt_state)
        ageCheck = findViewById(R.id.chk_age)
        termsCheck = findViewById(R.id.chk_terms)

        fullNameLayout = findViewById(R.id.full_name_input)
        phoneLayout = findViewById(R.id.mob_input)
        companyLayout = findViewById(R.id.cmp_input)
        addressLayout = findViewById(R.id.address_input)
        cityLayout = findViewById(R.id.city_input)
        stateLayout = findViewById(R.id.state_input)
        countryLayout = findViewById(R.id.country_input)
        zipLayout = findViewById(R.id.zip_input)

        //region deleteform.init

        // ---- FocusChange Listeners
        fullNameEdit.setOnFocusChangeListener { _, hasFocus ->
            val validator = InputValidator()
            val inputValid = validator.isValidName(fullNameEdit.text.toString())
            // Recolouring happens only on focus loss: leaving the field with an empty or rejected
            // name turns the hint red, and leaving with a valid one calls setValid1(true) and
            // turns it green. Gaining focus changes neither, but the submit state is still
            // refreshed.
            if (!hasFocus && !inputValid) {
                updateHintColor(fullNameLayout, false)
            } else if (!hasFocus && inputValid) {
                fullNameLayout.setValid1(true)
                updateHintColor(fullNameLayout)
            }
            updateSubmitButton()
        }
        mobileEdit.setOnFocusChangeListener { _, hasFocus ->
            val validator = Patterns.PHONE
            // Uses Android's Patterns.PHONE, the same pattern updateSubmitButton uses, so the hint
            // colour and the button agree about this field.
            val inputValid = validator.matcher(mobileEdit.text.toString()).matches()
            if (!hasFocus && !inputValid) {
                updateHintColor(phoneLayout, false)
            } else if (!hasFocus && inputValid) {
                phoneLayout.setValid1(true)
                updateHintColor(phoneLayout)
            }
            updateSubmitButton()
        }
        companyEdit.setOnFocusChangeListener { _, hasFocus ->
            val validator = InputValidator()
            val inputValid = validator.isValidText(companyEdit.text.toString())
            if (!hasFocus && !inputValid) {
                updateHintColor(companyLayout, false)
            } else if (!hasFocus && inputValid) {
                companyLayout.setValid1(true)
                updateHintColor(companyLayout)
            }
            updateSubmitButton()
        }
        addressEdit.setOnFocusChangeListener { _, hasFocus ->
            val validator = InputValidator()
            val inputValid = validator.isValidText(addressEdit.text.toString())
            if (!hasFocus && !inputValid) {
                updateHintColor(addressLayout, false)
            } else if (!hasFocus && inputValid) {
                addressLayout.setValid1(true)
                updateHintColor(addressLayout)
            }
            updateSubmitButton()
        }
        cityEdit.setOnFocusChangeListener { _, hasFocus ->
            val validator = InputValidator()
            val inputValid = validator.isValidText(cityEdit.text.toString())
            if (!hasFocus && !inputValid) {
                updateHintColor(cityLayout, false)
            } else if (!hasFocus && inputValid) {
                cityLayout.setValid1(true)
                updateHintColor(cityLayout)
            }
            updateSubmitButton()
        }
        countryEdit.setOnFocusChangeListener { _, hasFocus ->
            val inputValid = countryEdit.text.toString().isNotEmpty()
            if (!hasFocus && !inputValid) {
                updateHintColor(countryLayout, false)
            } else if (!hasFocus && inputValid) {
                countryLayout.setValid1(true)
                updateHintColor(countryLayout)
            }
            updateSubmitButton()
        }
        zipCodeEdit.setOnFocusChangeListener { _, hasFocus ->
            val validator = InputValidator()
            val inputValid = validator.isValidZipCode(zipCodeEdit.text.toString())
            if (!hasFocus && !inputValid) {
                updateHintColor(zipLayout, false)
            } else if (!hasFocus && inputValid) {
                zipLayout.setValid1(true)
                updateHintColor(zipLayout)
            }
            updateSubmitButton()
        }
        stateEdit.setOnFocusChangeListener { _, hasFocus ->
            val inputValid = stateEdit.text.toString().isNotEmpty()
            if (!hasFocus && !inputValid) {
                updateHintColor(stateLayout, false)
            } else if (!hasFocus && inputValid) {
                stateLayout.setValid1(true)
                updateHintColor(stateLayout)
            }
            updateSubmitButton()
        }

        // --- Textchange Listeners
        fullNameEdit.addTextChangedListener(
            TextChangeWatcher(
                fullNameEdit,
                object : TextChangeWatcher.TextChangeCallback {
                    override fun onTextChanged(view: View?, s: Editable?) {
                        // On each text change setValid1(true) runs first; only then, if the text
                        // fails isValidName, an empty error string is set. The hint colour stays
                        // as the last focus change left it.
                        fullNameLayout.setValid1(true)
                        val validator = InputValidator()
                        val inputValid = validator.isValidName(s.toString())
                        if (!inputValid) {
                            fullNameLayout.error = ""
                        }
                        updateSubmitButton()
                    }
                })
        )
        mobileEdit.addTextChangedListener(
            TextChangeWatcher(
                mobileEdit,
                object : TextChangeWatcher.TextChangeCallback {
                    override fun onTextChanged(view: View?, s: Editable?) {
                        phoneLayout.setValid1(true)
                        val validator = Patterns.PHONE
                        // This watcher reads mobileEdit's current text instead of the s argument
                        // the other watchers use.
                        val inputValid = validator.matcher(mobileEdit.text.toString()).matches()
                        if (!inputValid) {
                            phoneLayout.error = ""
                        }
                        updateSubmitButton()
                    }
                })
        )
        companyEdit.addTextChangedListener(
            TextChangeWatcher(
                companyEdit,
                object : TextChangeWatcher.TextChangeCallback {
                    override fun onTextChanged(view: View?, s: Editable?) {
                        companyLayout.setValid1(true)
                        val validator = InputValidator()
                        val inputValid = validator.isValidText(s.toString())
                        if (!inputValid) {
                            companyLayout.error = ""
                        }
                        updateSubmitButton()
                    }
                })
        )
        addressEdit.addTextChangedListener(
            TextChangeWatcher(
                addressEdit,
                object : TextChangeWatcher.TextChangeCallback {
                    override fun onTextChanged(view: View?, s: Editable?) {
                        addressLayout.setValid1(true)
                        val validator = InputValidator()
                        val inputValid = validator.isValidText(s.toString())
                        if (!inputValid) {
                            addressLayout.error = ""
                        }
                        updateSubmitButton()
                    }
                })
        )
        cityEdit.addTextChangedListener(
            TextChangeWatcher(
                cityEdit,
                object : TextChangeWatcher.TextChangeCallback {
                    override fun onTextChanged(view: View?, s: Editable?) {
                        cityLayout.setValid1(true)
                        val validator = InputValidator()
                        val inputValid = validator.isValidText(s.toString())
                        if (!inputValid) {
                            cityLayout.error = ""
                        }
                        updateSubmitButton()
                    }
                })
        )
        zipCodeEdit.addTextChangedListener(
            TextChangeWatcher(
                zipCodeEdit,
                object : TextChangeWatcher.TextChangeCallback {
                    override fun onTextChanged(view: View?, s: Editable?) {
                        zipLayout.setValid1(true)
                        val validator = InputValidator()
                        // Zip uses isValidZipCode in the watcher, the focus listener and
                        // updateSubmitButton alike.
                        val inputValid = validator.isValidZipCode(s.toString())
                        if (!inputValid) {
                            zipLayout.error = ""
                        }
                        updateSubmitButton()
                    }
                })
        )
        stateEdit.addTextChangedListener(
            TextChangeWatcher(
                stateEdit,
                object : TextChangeWatcher.TextChangeCallback {
                    override fun onTextChanged(view: View?, s: Editable?) {
                        stateLayout.setValid1(true)
                        val validator = InputValidator()
                        // State and country watchers use isValidText, while their focus listeners
                        // only require non-empty text.
                        val inputValid = validator.isValidText(s.toString())
                        if (!inputValid) {
                            stateLayout.error = ""
                        }
                        updateSubmitButton()
                    }
                })
        )
        countryEdit.addTextChangedListener(
            TextChangeWatcher(
                countryEdit,
                object : TextChangeWatcher.TextChangeCallback {
                    override fun onTextChanged(view: View?, s: Editable?) {
                        countryLayout.setValid1(true)
                        val validator = InputValidator()
                        val inputValid = validator.isValidText(s.toString())
                        if (!inputValid) {
                            countryLayout.error = ""
                        }
                        updateSubmitButton()
                    }
                })
        )

        // Checkbox changes only refresh the button; both boxes are part of the enable condition in
        // updateSubmitButton.
        ageCheck.setOnCheckedChangeListener { _, _ -> updateSubmitButton() }
        termsCheck.setOnCheckedChangeListener { _, _ -> updateSubmitButton() }

        //endregion
        submitButton = findViewById(R.id.btnOK)
        // Only the colour is set here; isEnabled keeps whatever the layout gives until
        // updateSubmitButton first runs from a listener.
        submitButton.setBackgroundColor(resources.getColor(R.color.grey, null))

        submitButton.setOnClickListener {
            // The click re-checks only the two boxes; the text fields are not revalidated here, so
            // bad text is kept out only by updateSubmitButton having disabled the button.
            if (ageCheck.isChecked && termsCheck.isChecked) {
                // The preference is read from whichever button is checked when the form is sent.
                // Any id other than rb_business maps to the home string, including -1 when nothing
                // is checked. The stored value is the localized text, not the button id.
                selectedMailingPref = if (
                    mailingPrefsGroup.checkedRadioButtonId == R.id.rb_business
                ) resources.getString(R.string.delete_business) else resources.getString(R.string.delete_home)
                // Every text field is copied as typed, untrimmed. mailEdit holds the stored email
                // set in onCreate unless the user changed it.
                val deleteAccountRequest = DeleteAccountRequest()
                deleteAccountRequest.contactFullName = fullNameEdit.text.toString()
                deleteAccountRequest.contactPhone = mobileEdit.text.toString()
                deleteAccountRequest.contactMail = mailEdit.text.toString()
                deleteAccountRequest.mailingType = selectedMailingPref
                deleteAccountRequest.mailingCompany = companyEdit.text.toString()
                deleteAccountRequest.mailingAddress = addressEdit.text.toString()
                deleteAccountRequest.mailingCity = cityEdit.text.toString()
                deleteAccountRequest.mailingZip = zipCodeEdit.text.toString()
                deleteAccountRequest.mailingCountry = countryEdit.text.toString()
                deleteAccountRequest.mailingState = stateEdit.text.toString()
                // The last three fields are fixed strings, identical on every request.
                deleteAccountRequest.typeOfProduct = "Safe Connect"
                deleteAccountRequest.typeOfRequest = "Deletion or erasure of personal data (Android)"
                deleteAccountRequest.relationshipWithMcAfee = "customer"
                // The request object is passed to the dialog; nothing in this activity sends it.
                DeleteAccountDialog(deleteAccountRequest).show(
                    supportFragmentManager,
                    "DeleteAccount Fragment"
                )
            }else{
                // Reached only when the button is clickable while a box is unchecked; the message
                // is a fixed literal, not a string resource.
                Toast.makeText(this, "Please agree to the terms", Toast.LENGTH_LONG).show()
            }
        }


    }

    /**
     * Recomputes the state from scratch. All of these must hold: name passes isValidName, phone
     * matches Patterns.PHONE, company and city pass isValidText, zip passes isValidZipCode, and
     * both boxes are checked. The && chain stops at the first false. Example: every text valid but
     * termsCheck unchecked gives false, so the button is disabled and grey.
     */
    private fun updateSubmitButton() {
        val validator = InputValidator()

        val enabled = validator
            .isValidName(fullNameEdit.text.toString()) && Patterns.PHONE.matcher(mobileEdit.text.toString()).matches()
                && InputValidator().isValidText(companyEdit.text.toString()) && InputValidator().isValidText(cityEdit.text.toString())
                && InputValidator().isValidZipCode(zipCodeEdit.text.toString()) && ageCheck.isChecked && termsCheck.isChecked
        submitButton.isEnabled = enabled
        // The background colour follows the enabled state.
        if (submitButton.isEnabled) {
            submitButton.setBackgroundColor(resources.getColor(R.color.primary_btn_bg_color, null))
        } else {
            submitButton.setBackgroundColor(resources.getColor(R.color.grey, null))
        }
    }

    private lateinit var fullNameEdit: EditText
    private lateinit var mobileEdit: EditText
    private lateinit var mailEdit: EditText
    private lateinit var companyEdit: EditText
    private lateinit var addressEdit: EditText
    private lateinit var zipCodeEdit: EditText
    private lateinit var mailingPrefsGroup: RadioGroup
    private lateinit var cityEdit: EditText
    private lateinit var countryEdit: EditText
    private lateinit var stateEdit: EditText
    /**
     * Assigned only in the submit click handler, immediately before the request reads it.
     */
    private lateinit var selectedMailingPref: String

    /**
     * Both boxes must be checked for the button to enable and again for the click to build a
     * request.
     */
    private lateinit var termsCheck: CheckBox
    private lateinit var ageCheck: CheckBox

    /**
     * These layouts are where the listeners apply setValid1, the error text and the hint colour;
     * each is paired with the EditText of its field.
     */
    private lateinit var fullNameLayout: TextInputLayout
    private lateinit var phoneLayout: TextInputLayout
    private lateinit var companyLayout: TextInputLayout
    private lateinit var addressLayout: TextInputLayout
    private lateinit var cityLayout: TextInputLayout
    private lateinit var stateLayout: TextInputLayout
    private lateinit var zipLayout: TextInputLayout
    private lateinit var countryLayout: TextInputLayout

    private lateinit var submitButton: Button

    /**
     * The default true gives the green hint; callers pass false only after their check failed. The
     * colours are resolved with the current theme through getColorStateList.
     */
    private fun updateHintColor(textInputLayout: TextInputLayout, isValid: Boolean = true) {
        if (isValid) {
            textInputLayout.setDefaultHintTextColor(resources.getColorStateList(R.color.greenDark_MapProtected, theme))
        } else {
            textInputLayout.setDefaultHintTextColor(resources.getColorStateList(R.color.red_error_text_color, theme))
        }
    }
}
