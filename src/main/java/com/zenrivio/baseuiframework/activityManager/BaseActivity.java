/*
 * Gives subclasses a shared toolbar: the overridden setContentView(int) sets the layout, then
 * binds the toolbar, a back icon that calls onBackPressed, and a bold title, so the public fields
 * are ready once content is set.
 */
package com.zenrivio.baseuiframework.activityManager;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenrivio.baseuiframework.R;

import fonts.FontUtils;

public class BaseActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public ImageView backButton;
    public TextView titleView;

    /**
     * Needs initToolbar to have run first, or toolbar is still null.
     */
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void initToolbar() {
        // Hides any action bar from the theme so only the layout's toolbar, installed by
        // setSupportActionBar below, is shown.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        toolbar = findViewById(R.id.toolbarPrimary);
        setSupportActionBar(toolbar);
        backButton = findViewById(R.id.ivBackToolbarPrimary);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = findViewById(R.id.tvTitleToolbarPrimary);
        titleView.setTypeface(FontUtils.getTypeface(this), Typeface.BOLD);

    }

    public void setBackButtonVisibility(int visibility) {
        findViewById(R.id.ivBackToolbarPrimary).setVisibility(visibility);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super so the toolbar views exist; the other setContentView overloads skip
        // this binding.
        initToolbar();
    }

}
