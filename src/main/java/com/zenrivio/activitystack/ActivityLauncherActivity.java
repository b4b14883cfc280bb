/*
 * A short-lived activity that takes the Intent stored in the "ala:pack_intent" extra and starts it
 * from its own activity context. It then finishes right away, whether or not the extra was present
 * and whether or not the launch succeeded.
 */
package com.zenrivio.activitystack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrivio.android.debug.CompositeLogTree;

public class ActivityLauncherActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        CompositeLogTree.INSTANCE.debug("ActivityLauncherActivity", "onCreate(" + intent.toString() + ")");

        Intent packIntent = intent.getParcelableExtra ("ala:pack_intent");
        if (packIntent != null) {
            // Launch errors, such as no activity matching the packed Intent, are only logged, so
            // finish() below still runs.
            try {
                startActivity(packIntent);
            } catch (Exception e) {
                CompositeLogTree.INSTANCE.warnWithThrowable("ActivityLauncherActivity", e, "onCreate()");
            }
        }

        finish();
    }
}
