/*
 * Shows an onboarding screen about the location permission and reports the user's choice to the
 * launching activity through the result code: continue finishes with RESULT_OK, while the
 * maybe-later link and the back button both finish with RESULT_CANCELED. The layout is inflated in
 * onCreate, but click listeners, typefaces and the choice of which explanation block is visible
 * are set in onResume, so they are applied again each time the screen returns to the foreground.
 */
package com.zenrivio.safeconnectui.onboarding

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zenrivio.safeconnectui.R
import fonts.FontUtils

/**
 * Activity to display information related to the Location Permission
 */
class LocationInfoActivity : AppCompatActivity() {

    val TAG = LocationInfoActivity::class.java.simpleName

    /**
     * Back press ends the screen with the same cancelled result as the maybe-later link.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_location_info)
    }

    override fun onResume() {
        super.onResume()
        // Every view lookup uses a safe call, so a view missing from the layout is skipped instead
        // of throwing.
        findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
            onContinueClicked(it)
        }
        findViewById<TextView>(R.id.maybe_later)?.setOnClickListener {
            onMaybeLaterClicked(it)
        }
        findViewById<TextView>(R.id.location_desc)?.typeface = FontUtils.getTypeface(this)
        val tv_title = findViewById<TextView>(R.id.location_title)
        tv_title?.typeface = FontUtils.getBoldFont(this)
        val locationInfoQ =  findViewById<TextView>(R.id.locationInfoQ)
        locationInfoQ?.typeface = FontUtils.getTypeface(this)
        // SDK 29 shows only the locationInfoQ text, and above 29 the llLocationContent block is
        // shown instead with both of its parts in the regular typeface. Below 29 both are hidden;
        // for example, SDK 28 falls to the final branch.
        if (android.os.Build.VERSION.SDK_INT > 29) {
            locationInfoQ?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llLocationContent)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_locationInfoPt2)?.typeface = FontUtils.getTypeface(this)
            findViewById<TextView>(R.id.tv_locationInfoPt1)?.typeface = FontUtils.getTypeface(this)

        }else if(android.os.Build.VERSION.SDK_INT == 29){
            locationInfoQ?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llLocationContent)?.visibility = View.GONE
        }
        else{
            locationInfoQ?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llLocationContent)?.visibility = View.GONE
        }
    }


    private fun onContinueClicked(view: View) {
        // RESULT_OK is the only result this screen returns that signals the user chose to
        // continue.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun onMaybeLaterClicked(view: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
