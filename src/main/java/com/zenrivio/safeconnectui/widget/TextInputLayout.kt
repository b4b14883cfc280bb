/*
 * A Material TextInputLayout whose box stroke and hint colours follow focus, error and validity.
 * applyFocusStyle is the central reset: it turns the error and end icon off, then either paints
 * the focused colours or calls clearFocus, which paints green or light grey depending on the valid
 * flag. onFocusChanged calls applyFocusStyle when focus is gained, and setError switches to red
 * and installs an end icon that clears the text. setValid only stores the flag for later
 * clearFocus calls, while setValid1 repaints at once. createStrokeColorStateList builds the stroke
 * colours used by all of these paths.
 */
package com.zenrivio.safeconnectui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.zenrivio.safeconnectui.R

/**
 * Class for Custom Text Input Layout
 */
class TextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.google.android.material.textfield.TextInputLayout(context, attrs, defStyleAttr) {

    /**
     * Only clearFocus reads this flag, so a setValid change shows only after the next clearFocus
     * or applyFocusStyle(false).
     */
    private var valid = false

    init {
        // With the default false this calls clearFocus during construction, which sets the initial
        // unfocused colours.
        applyFocusStyle()
    }

    companion object{

        @JvmStatic
        private fun onEndIconClicked(layout: TextInputLayout, view: View) {
            // The icon clears the text and then restyles for the edit text's current focus; the !!
            // requires an edit text to be attached.
            layout.editText?.text?.clear()
            layout.applyFocusStyle(layout.editText!!.hasFocus())
        }
    }

    fun applyFocusStyle(hasFocus: Boolean=false){
        setErrorEnabled(false)
        setEndIconDrawable(null)
        if(hasFocus) {
            boxStrokeColor = resources.getColor(R.color.primary_btn_bg_color, context.theme)
            setHintTextColor(resources.getColorStateList(R.color.primary_btn_bg_color, context.theme))
            setBoxStrokeColorStateList(createStrokeColorStateList(true))
        }else{
            clearFocus()
        }
    }
    fun createStrokeColorStateList(isValidFiled: Boolean): ColorStateList {
        val untrimmedText = editText?.text.toString()
        val trimmedText = untrimmedText.trim()
        val isTextEmpty = trimmedText.isEmpty()
        // All six slots get the same colour, chosen by priority: red if the text is non-blank and
        // the error is enabled, green if it is non-blank and the field is valid, primary if the
        // layout or a child has focus, grey otherwise. For example, text of two spaces trims to
        // empty, so with focus it gets primary even while an error is enabled.
        val colors = intArrayOf(
            resources.getColor(if (!isTextEmpty && isErrorEnabled) R.color.red_error_text_color else if(!isTextEmpty && isValidFiled) R.color.greenDark_MapProtected else if(hasFocus()) R.color.primary_btn_bg_color else R.color.grey_connecting_border, context.theme),
            resources.getColor(if (!isTextEmpty && isErrorEnabled) R.color.red_error_text_color else if(!isTextEmpty && isValidFiled) R.color.greenDark_MapProtected else if(hasFocus()) R.color.primary_btn_bg_color else R.color.grey_connecting_border, context.theme),
            resources.getColor(if (!isTextEmpty && isErrorEnabled) R.color.red_error_text_color else if(!isTextEmpty && isValidFiled) R.color.greenDark_MapProtected else if(hasFocus()) R.color.primary_btn_bg_color else R.color.grey_connecting_border, context.theme),
            resources.getColor(if (!isTextEmpty && isErrorEnabled) R.color.red_error_text_color else if(!isTextEmpty && isValidFiled) R.color.greenDark_MapProtected else if(hasFocus()) R.color.primary_btn_bg_color else R.color.grey_connecting_border, context.theme),
            resources.getColor(if (!isTextEmpty && isErrorEnabled) R.color.red_error_text_color else if(!isTextEmpty && isValidFiled) R.color.greenDark_MapProtected else if(hasFocus()) R.color.primary_btn_bg_color else R.color.grey_connecting_border, context.theme),
            resources.getColor(if (!isTextEmpty && isErrorEnabled) R.color.red_error_text_color else if(!isTextEmpty && isValidFiled) R.color.greenDark_MapProtected else if(hasFocus()) R.color.primary_btn_bg_color else R.color.grey_connecting_border, context.theme),
        )
        // Because all six colours are equal, the order of these states does not change the colour
        // shown.
        return ColorStateList(arrayOf(
            intArrayOf(android.R.attr.state_active),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(-android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_hovered),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled),
        ), colors)
    }

    override fun clearFocus() {
        super.clearFocus()
        // Reached from applyFocusStyle(false) and from any external clearFocus call. It paints
        // green when valid and light grey otherwise, and the stroke list uses the same flag.
        boxStrokeColor = resources.getColor(if(valid) R.color.greenDark_MapProtected else R.color.grey_light, context.theme)
        setHintTextColor(resources.getColorStateList(if(valid) R.color.greenDark_MapProtected else R.color.grey_light, context.theme))
        setBoxStrokeColorStateList(createStrokeColorStateList(valid))
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Only gaining focus is restyled here; losing focus gets no restyle from this method.
        if(gainFocus) applyFocusStyle(gainFocus)
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    fun setError(errMsg: String) {
        // The error must be enabled before createStrokeColorStateList runs, so that non-blank text
        // resolves to red.
        isErrorEnabled = true
        error = errMsg
        boxStrokeColor = resources.getColor(R.color.red_error_text_color, context.theme)
        setEndIconTintList(resources.getColorStateList(R.color.red_error_text_color, context.theme))
        setHintTextColor(resources.getColorStateList(R.color.red_error_text_color, context.theme))
        setBoxStrokeColorStateList(createStrokeColorStateList(false))
        endIconMode = END_ICON_CUSTOM
        isClickable = true
        // With empty text, applyFocusStyle immediately disables the error and removes the end icon
        // again, so only non-empty text keeps the red error state.
        if(editText?.text?.isEmpty() == true) applyFocusStyle(editText!!.hasFocus())
        setEndIconOnClickListener {
            onEndIconClicked(this, it)
        }
    }

    fun setValid(valid: Boolean){
        this.valid = valid
    }

    fun setValid1(valid: Boolean){
        // Turning the error off first lets createStrokeColorStateList pick green over red for
        // non-blank text. Passing false falls back to the focused style rather than the grey idle
        // style, and the valid field is left unchanged.
        isErrorEnabled = false
        if(valid){
            boxStrokeColor = resources.getColor(R.color.greenDark_MapProtected, context.theme)
            setHintTextColor(resources.getColorStateList(R.color.greenDark_MapProtected, context.theme))
            isEndIconCheckable = false
            setEndIconTintList(resources.getColorStateList(R.color.greenDark_MapProtected, context.theme))
            setBoxStrokeColorStateList(createStrokeColorStateList(true))
        }else{
            applyFocusStyle(true)
        }
    }
}
