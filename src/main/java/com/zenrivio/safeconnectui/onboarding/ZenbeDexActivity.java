/*
 * Shows a paged quick tour whose Next button advances through page indexes 0 to 2 and then leaves
 * for the landing screen. Skip does the same at once, while the sign-in and activation-code links
 * mark the tour as over and open the activation web screen for result 31. onActivityResult sends a
 * successful activation that targets the account screen on to that screen and finishes; the
 * free-trial button opens the upgrade screen and leaves the tour running.
 */
package com.zenrivio.safeconnectui.onboarding;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.registration.screens.ActivationWebPage;
import com.zenrivio.safeconnectui.R;

import app.zenbedex.ZenbeDexPagerAdapter;
import app.network.DeviceUtils2;
import fonts.FontUtils;

public class ZenbeDexActivity extends AppCompatActivity {

    public final String className = ZenbeDexActivity.class.getName();

    static {
        // Runs once when the class loads and enables vector drawables from resources for the whole
        // process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_tour);

        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceUtils2.isFirstInstall(getApplicationContext());
    }

    private void setupViews() {
        //set viewpager programmatically
        ZenbeDexPagerAdapter zenbeDexPagerAdapter = new ZenbeDexPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager.setAdapter(zenbeDexPagerAdapter);

        // In RTL locales the pager opens at index 2 instead of 0; a Next press there goes straight
        // to the landing screen.
        if (DeviceUtils2.isRtlLocale()) {
            viewPager.setCurrentItem(2);
        }

        // Passing true makes the tabs rebuild when the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);

        // The tab strip is the TabLayout's first child. Each tab's touch listener returns true and
        // consumes the event, so tapping an indicator never changes page; swipes and Next still
        // do.
        ViewGroup tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        TextView sknipButton = (TextView) findViewById(R.id.tvHaveAnAccount);
        sknipButton.setText((Spannable) Html.fromHtml(getString(R.string.existing_user_signin)));
        sknipButton.setTypeface(FontUtils.getBoldFont(this));
        // Marks the tour as over before opening the activation web screen with no activation_type
        // extra; the reply arrives in onActivityResult under code 31.
        sknipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyPreferenceStore.getInstance(ZenbeDexActivity.this).setZenbeDexOver(true);
                ActivationWebPage.setTriggerFrom("ZenbeDex");
                startActivityForResult(MSCIntents.SHOW_ACTIVATION_WEB_SCREEN.toIntent(ZenbeDexActivity.this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 31);
            }
        });

        TextView skipButton = (TextView) findViewById(R.id.tvSkip);
        skipButton.setTypeface(FontUtils.getBoldFont(this));
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishToLanding();
            }
        });

        Button button = (Button) findViewById(R.id.btnFreeTrial);
        button.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the upgrade screen with a quick-tour flag; the tour is not marked over and
                // this activity stays open.
                startActivity(MSCIntents.SHOW_UPGRADE_TO_PREMIUM.toIntent(ZenbeDexActivity.this).putExtra("is_from_quick_tour", true));
            }
        });

        TextView activationButton = (TextView) findViewById(R.id.tvHaveAnActivationcode);
        activationButton.setTypeface(FontUtils.getBoldFont(this));
        // Same flow as sign-in, but the intent carries activation_type 3.
        activationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyPreferenceStore.getInstance(ZenbeDexActivity.this).setZenbeDexOver(true);
                ActivationWebPage.setTriggerFrom("ZenbeDex");
                final Intent activationWebIntent = MSCIntents.SHOW_ACTIVATION_WEB_SCREEN.toIntent(ZenbeDexActivity.this);
                activationWebIntent.putExtra("activation_type", 3);
                activationWebIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(activationWebIntent, 31);
            }
        });

        TextView nextButton = (TextView) findViewById(R.id.tvNext);
        nextButton.setTypeface(FontUtils.getBoldFont(this));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPagePosition = viewPager.getCurrentItem();

                // Indexes 0 and 1 advance by one, so 1 becomes 2; at 2 or higher the tour ends.
                if (currentPagePosition < 2) {
                    viewPager.setCurrentItem(currentPagePosition + 1);
                } else {
                    finishToLanding();
                }
            }
        });
    }

    /**
     * Marks the tour as over, opens the landing screen with clear-top and single-top, and
     * finishes.
     */
    public final void finishToLanding() {
        PolicyPreferenceStore.getInstance(ZenbeDexActivity.this).setZenbeDexOver(true);
        startActivity(MSCIntents.SHOW_LANDING_SCREEN.toIntent(ZenbeDexActivity.this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 31 comes from both activation buttons; a reply without data is ignored. Extras are
        // compared case-insensitively, and for any other pair the tour stays open.
        if (requestCode == 31 && data != null) {

            String activation = data.getStringExtra("Activation");
            String target = data.getStringExtra("Target");
            if ("success".equalsIgnoreCase(activation) && "MyAccount".equalsIgnoreCase(target)) {
                Intent i = MSCIntents.SHOW_MY_ACCOUNT_SCREEN.toIntent(ZenbeDexActivity.this);
                i.putExtra("activation_type", true);
                // FORWARD_RESULT hands the result target of this activity on to the account
                // screen.
                i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(i);
                ZenbeDexActivity.this.finish();
            }
        }
    }

}
