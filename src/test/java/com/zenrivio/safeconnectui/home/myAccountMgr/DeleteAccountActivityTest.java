package com.zenrivio.safeconnectui.home.myAccountMgr;

import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.DEVICE_ID;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.await;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.deviceName;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.onboarding.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** The delete-account form and its dialog against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountActivityTest {
    /**
     * IDS and KEYS are parallel: the field at index i is sent under the key at index i, and fill()
     * uses the same order for its values.
     */
    private static final int[] IDS = {R.id.edt_full_name, R.id.edt_mob_no, R.id.edt_cmp, R.id.edt_address, R.id.edt_city, R.id.edt_state, R.id.edt_country, R.id.edt_zip_code};
    private static final String[] KEYS = {"contact_fullName", "contact_phone", "mailing_company", "mailing_address", "mailing_city", "mailing_state", "mailing_country", "mailing_zip"};
    private PolicyPreferenceStore store;
    private String provisionId;
    private DeleteAccountActivity a;

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
        store = AccountStandIn.setUp(RuntimeEnvironment.getApplication());
        provisionId = AccountStandIn.signIn(store, "dee@example.com");
        a = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
    }

    /**
     * Fills all eight fields and ticks both required boxes; city is a parameter so a test can
     * leave that one field empty. Returns the values in IDS order.
     */
    private String[] fill(String city) {
        String[] values = {"Dee Doe", "+1 555 0100", "Acme", "1 Main St", city, "IL", "US", "62701"};
        for (int i = 0; i < IDS.length; i++) {
            ((EditText) a.findViewById(IDS[i])).setText(values[i]);
        }
        ((CheckBox) a.findViewById(R.id.chk_age)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.chk_terms)).setChecked(true);
        return values;
    }

    @Test
    public void deletingSendsTheFormAndRemovesTheDeviceAndMyAccountThenShowsItRemoved() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup(); // the app's start reads the build config
        String[] values = fill("Springfield");
        // The business option is what makes mailing_type the delete_business string checked below.
        a.findViewById(R.id.rb_business).performClick();
        assertTrue(a.findViewById(R.id.btnOK).isEnabled());
        a.findViewById(R.id.btnOK).performClick();
        Dialog d = dialog(a, "DeleteAccount Fragment");
        ((CheckBox) d.findViewById(R.id.chk_confirmation)).setChecked(true);
        d.findViewById(R.id.btn_continue).performClick();
        await(() -> a.isFinishing());
        assertNull(deviceName(provisionId, DEVICE_ID));
        assertEquals("", store.getUserEmail());
        JsonObject sent = Backend.deleteRequests.get(Backend.deleteRequests.size() - 1);
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], values[i], sent.get(KEYS[i]).getAsString());
        }
        assertEquals("dee@example.com", sent.get("contact_mail").getAsString());
        assertEquals(a.getString(R.string.delete_business), sent.get("mailing_type").getAsString());
        assertEquals("standin-delete-key", sent.get("api_key").getAsString());

        // the provision no longer holds this device: My account signs out instead of showing the account
        MyAccountActivity m = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The device-removed notice comes in the dialog tagged "no internet dialog". Along with
        // it, the provisioning id is cleared, the user is logged out and the account view stays
        // hidden.
        Dialog removed = dialog(m, "no internet dialog");
        assertEquals(m.getString(com.zenrivio.safeconnect.registration.R.string.popup_device_already_removed),
                ((TextView) removed.findViewById(R.id.tvPrimaryDialogContent)).getText().toString());
        assertEquals("", store.getUserProvisioningId());
        assertFalse(store.isUserLoggedIn());
        assertEquals(View.GONE, m.findViewById(R.id.myAccountView).getVisibility());
    }

    @Test
    public void anEmptyRequiredFieldKeepsSubmitOff() {
        // An empty city is enough to keep OK disabled even with both boxes ticked.
        fill("");
        assertFalse(a.findViewById(R.id.btnOK).isEnabled());
    }
}
