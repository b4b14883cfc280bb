/*
 * A TextInputEditText that reads font family, background, text colour, text and hint from its
 * styleable attributes and applies them to itself. Only the two constructors that receive an
 * AttributeSet do this, so a view built with just a Context gets no styling from here.
 * applyStyledAttributes walks the indices present in the TypedArray and handles each recognised
 * one. It always recycles the array, and any RuntimeException during parsing is swallowed, which
 * keeps the attributes already applied and skips the rest.
 */
package com.zenrivio.safeconnectui.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputEditText
import com.zenrivio.safeconnectui.R

/**
 * Class for Custom Edit Text
 */
class EditText : TextInputEditText{
    constructor(context: Context) :super(context){
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        //parse attributes
        applyStyledAttributes(context,attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle:
    Int) : super(context, attrs,defStyle){
        //parse attributes
        applyStyledAttributes(context,attrs)
    }


    fun applyStyledAttributes(context: Context, attrs: AttributeSet?) {
        val typedValue = TypedValue()
        val attr = context.obtainStyledAttributes(attrs, R.styleable.EditText)
        try {
            // indexCount counts only the indices that hold a value, so with just fontFamily and
            // hint present the loop runs twice rather than once per styleable slot.
            val n = attr.indexCount
            for (i in 0 until n) {
                val index = attr.getIndex(i)
                if (index == R.styleable.EditText_android_fontFamily) {
                    attr.getValue(R.styleable.EditText_android_fontFamily, typedValue)
                    try {
                        // The font comes from the attribute's resource id. A NotFoundException is
                        // caught right here, so one missing font does not end the loop.
                        typeface =
                            ResourcesCompat.getFont(
                                this.context,
                                attr.getResourceId(
                                    index,
                                    Typeface.NORMAL
                                )
                            )
                    } catch (e: Resources.NotFoundException) {
                        // ignore
                    }
                } else if (index == R.styleable.EditText_android_background) {
                    var background: Drawable? = null
                    attr.getValue(R.styleable.EditText_android_background, typedValue)
                    // The value's type decides the path. A literal colour in any of the four hex
                    // forms goes to setBackgroundColor, and any other value is treated as a
                    // drawable resource id.
                    if (typedValue.type == TypedValue.TYPE_INT_COLOR_RGB4 || typedValue.type == TypedValue.TYPE_INT_COLOR_ARGB4
                        || typedValue.type == TypedValue.TYPE_INT_COLOR_ARGB8 || typedValue.type == TypedValue.TYPE_INT_COLOR_RGB8
                    ) {
                        var color: Int? = null
                        if (resources != null) {
                            color = attr.getColor(index, 0)
                        }
                        if (color != null) {
                            setBackgroundColor(color)
                        }
                    } else {
                        if (resources != null) {
                            // If the value has no resource id, the default 0 is passed to
                            // getDrawable, which throws a NotFoundException. That exception
                            // reaches the outer RuntimeException handler and stops parsing of any
                            // attributes after this one.
                            background = resources.getDrawable(attr.getResourceId(index, 0))
                        }
                        if (background != null) {
                            setBackgroundDrawable(background)
                        }
                    }
                }else if(index==R.styleable.EditText_android_textColor){
                    attr.getValue(R.styleable.EditText_android_textColor, typedValue)
                    // getColor returns a non-null Int, so setTextColor always runs, and the
                    // fallback 0 is fully transparent.
                    val color: Int? = attr.getColor(index, 0)
                    color?.let { setTextColor(color) }

                }else if (index==R.styleable.EditText_android_text) {
                    attr?.let {
                        var text:String?=null
                        // Only text given as a string resource reference is applied. A literal
                        // string has resource id 0, so this branch skips it.
                        if( attr.getResourceId(index, 0)!=0){
                            attr.let {
                                text=resources?.getString(it.getResourceId(index, 0))
                            }
                            text?.let {
                                setText(text)
                            }

                        }
                    }
                }  else if(index==R.styleable.EditText_android_hint){
                    attr?.let {
                        var hint:String?=null
                        // The hint follows the same rule as text: only a string resource reference
                        // is applied.
                        if( attr.getResourceId(index, 0)!=0){
                            attr.let {
                                hint=resources?.getString(it.getResourceId(index, 0))
                            }
                            hint?.let {
                                setHint(hint)

                            }

                        }
                    }
                }
            }
        } catch (e: RuntimeException) {
            // ignore
        } finally {
            // Recycling in finally returns the TypedArray whether parsing finished or threw.
            attr.recycle()
        }

    }
}
