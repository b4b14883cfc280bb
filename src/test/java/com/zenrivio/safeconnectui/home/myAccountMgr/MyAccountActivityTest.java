package com.zenrivio.safeconnectui.home.myAccountMgr;

import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.DEVICE_ID;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.await;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.deviceName;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.dialog;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.info;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.activation.RetroApiHelper;

import com.google.gson.JsonObject;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My account against the stand-in: what it shows, renaming, removing a device, signing out. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {
    private PolicyPreferenceStore store;
    private String provisionId, email;

    @Before
    public void setUp() throws Exception {
        store = AccountStandIn.setUp(RuntimeEnvironment.getApplication());
        email = "ann" + System.nanoTime() + "@example.com";
        provisionId = signIn(store, email);
        // Row 0 is this device (Pixel) and row 1 the Office laptop; the tests rely on that order.
        AccountStandIn.addDevice(provisionId, "laptop-2", "Office laptop", "Windows");
    }

    private MyAccountActivity open() throws InterruptedException {
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // Waits both for the account view and for two bound device rows, because the tests tap and
        // read rows by position.
        await(() -> a.findViewById(R.id.myAccountView).getVisibility() == View.VISIBLE
                && ((RecyclerView) a.findViewById(R.id.rvDevices)).getChildCount() == 2);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tapRow(MyAccountActivity a, int position) {
        ((RecyclerView) a.findViewById(R.id.rvDevices)).getChildAt(position).performClick();
    }

    /** Renames the laptop's row to name; returns the rename dialog. */
    private static AlertDialog rename(MyAccountActivity a, String name) throws InterruptedException {
        // Row 1 is the laptop. Tapping it opens the rename-or-remove dialog, Rename opens the text
        // dialog, and the positive button submits the new name. The dialog is returned so a caller
        // can check that it stayed open.
        tapRow(a, 1);
        dialog(a, "renameDelete dialog").findViewById(R.id.btnRename).performClick();
        AlertDialog rename = (AlertDialog) dialog(a, "rename dialog");
        ((EditText) rename.findViewById(R.id.etInputMsg)).setText(name);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return rename;
    }

    @Test
    public void showsEmailPlanAndDevicesFromProvisionInfo() throws Exception {
        MyAccountActivity a = open();
        View root = a.findViewById(R.id.myAccountView);
        assertEquals(email, text(root, R.id.tvEmailAddress));
        assertEquals(a.getString(R.string.account_free), text(root, R.id.tvSubscriptionType));
        // The count text must equal devices_protected_count formatted with the arguments 2 and 5.
        assertEquals(a.getString(R.string.devices_protected_count, 2, 5), text(root, R.id.tvDevicesProtected));
        RecyclerView rows = a.findViewById(R.id.rvDevices);
        assertEquals("Pixel", text(rows.getChildAt(0), R.id.tvDeviceName));
        // Only the first row, this device, shows the current-device marker.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tvCurrentDevice).getVisibility());
        assertEquals("Office laptop", text(rows.getChildAt(1), R.id.tvDeviceName));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tvCurrentDevice).getVisibility());
    }

    @Test
    public void renamesADevice() throws Exception {
        MyAccountActivity a = open();
        rename(a, "Home laptop");
        await(() -> "Home laptop".equals(text(((RecyclerView) a.findViewById(R.id.rvDevices)).getChildAt(1), R.id.tvDeviceName)));
        assertEquals("Home laptop", deviceName(provisionId, "laptop-2"));
    }

    @Test
    public void emptyNameKeepsTheRenameDialogOpen() throws Exception {
        MyAccountActivity a = open();
        AlertDialog rename = rename(a, " ");
        assertTrue(rename.isShowing());
        assertEquals(a.getString(R.string.invalid_device_name), ((TextView) rename.findViewById(R.id.tvErrorMsg)).getText().toString());
        assertEquals("Office laptop", deviceName(provisionId, "laptop-2"));
    }

    @Test
    public void removesAnotherDevice() throws Exception {
        MyAccountActivity a = open();
        tapRow(a, 1);
        dialog(a, "renameDelete dialog").findViewById(R.id.btnRemove).performClick();
        dialog(a, "confirmation dialog").findViewById(R.id.tvPositiveBtn).performClick();
        await(() -> ((RecyclerView) a.findViewById(R.id.rvDevices)).getAdapter().getItemCount() == 1);
        assertNull(deviceName(provisionId, "laptop-2"));
        assertEquals("Pixel", deviceName(provisionId, DEVICE_ID));
    }

    @Test
    public void signingOutRegistersTheDeviceAgainAsAnonymous() throws Exception {
        MyAccountActivity a = open();
        a.findViewById(R.id.tvSignOut).performClick();
        dialog(a, "confirmation dialog").findViewById(R.id.tvPositiveBtn).performClick();
        // Sign-out is done once the stored provisioning id is neither the old one nor "temp" and
        // RetroApiHelper has no listener left.
        await(() -> !store.getUserProvisioningId().equals(provisionId) && !store.getUserProvisioningId().equals("temp")
                && RetroApiHelper.getListener() == null);
        // The old provision loses this device, while the new one is marked with a dummy email and
        // holds it; the stored email is cleared.
        assertNull(deviceName(provisionId, DEVICE_ID));
        JsonObject anonymous = info(store.getUserProvisioningId());
        assertTrue(anonymous.get("is_dummy_email").getAsBoolean());
        assertNotNull(deviceName(store.getUserProvisioningId(), DEVICE_ID));
        assertEquals("", store.getUserEmail());
        // The signed-out notice reuses the dialog tagged "no internet dialog", and its OK button
        // finishes the screen.
        Dialog done = dialog(a, "no internet dialog");
        assertEquals("You've been signed out.", ((TextView) done.findViewById(R.id.tvPrimaryDialogContent)).getText().toString());
        done.findViewById(R.id.btnOKPriamary).performClick();
        assertTrue(a.isFinishing());
    }
}
