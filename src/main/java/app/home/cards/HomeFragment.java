/*
 * Drives the home screen: a card list, a map that changes with the VPN state, a floating network
 * and VPN status card, a country picker and a start/stop protection button, all backed by
 * HomeFragmentPresenter. The presenter reports through the HomeView methods, several of which put
 * their arguments into Bundles and post them to messageHandler on the main looper. The handler
 * unpacks each message and calls a static forwarder, which calls the instance method that touches
 * the views. The presenter is built in onCreate before any view exists, views are bound in
 * onCreateView, and onDestroyView drops queued updates. Layout observers measure the map, protect
 * button and country selector to place the status card and feed the coach mark.
 */
package app.home.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.NotificationManagerCompat;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.vpnmanager.ErrorCode;
import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.baseuiframework.snackbar.TSnackbar;
import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.registration.screens.ActivationWebPage;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.homefragment.VpnConnectionState;
import com.zenrivio.safeconnectui.home.mainActivityMgr.CoachMarkDialogData;
import com.zenrivio.safeconnectui.home.mainActivityMgr.MainActivity;

import app.animation.CustomSnackbar;
import app.dialog.ProgressAlertDialog;
import app.network.CaptivePortalCheck;
import app.network.DeviceUtils2;
import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnCountry;
import branding.ImageUrlResolver;
import callbacks.ConnectionCallback;
import coachmark.CoachMarkDialogFragment;
import countrypicker.CountryClickListener;
import countrypicker.CountryItem;
import countrypicker.CountryPickerDialog;
import fonts.FontUtils;
import app.logging.LoggerFacade;
import systemnotify.SystemNotifier;
import util.NetworkNameComparator;
import util.StickyNotificationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements HomeView so the presenter can call back. The callbacks that only post to
 * messageHandler have their view work applied on the main thread, while showCountries,
 * showCountryError and showDialog act on views directly.
 */
public class HomeFragment extends Fragment implements HomeView {

    public CustomSnackbar infoBar;
    public HomeFragmentPresenter presenter;
    public View rootView;
    public NestedScrollView scrollView;
    public CoordinatorLayout coordinatorLayout;
    public Button protectButton;
    public ProgressAlertDialog progressDialog = null;
    public RecyclerView recyclerView;
    /**
     * Backs cardAdapter. Positions 0 to 2 hold the fixed cards and index 3, when present, holds
     * the account card, so cardClickListener, addAccountCard and removeAccountCard all rely on
     * this order.
     */
    public List<HomeCard> cards = new ArrayList<>();
    public CardAdapter cardAdapter;
    public RelativeLayout countrySelector;
    public CountryPickerDialog countryPicker;
    public List<CountryItem> countryItems = new ArrayList<>();
    /**
     * Set when a connectivity check succeeds so that the next showCountries call opens the picker.
     * It is cleared when the picker opens, on a country error, or when the user opens the picker
     * directly.
     */
    public boolean pendingCountrySelection = false;
    public ImageView countryFlag;
    public TextView countryName;
    /**
     * Last vertical offset of scrollView, handed to the country picker as its scroll position each
     * time it opens.
     */
    public int scrollY = 0;
    /**
     * Two Y offsets for the status card, allocated in onCreateView as -1, meaning not yet
     * measured. Index 0 is the raised offset used while connected and index 1 is the offset just
     * below the map; showVpnStatusCard fills both.
     */
    public int[] cardPositions;
    /**
     * Screen rectangles captured by the layout observers and passed to the coach mark dialog.
     */
    public Rect countrySelectorRect;
    public Rect protectButtonRect;
    public Rect coachMarkRect;

    public View mapBackground;
    public ImageView mapImage;

    /**
     * Stays -1 until updateMapSize has sized the map; the map's layout listener uses it to tell
     * its first pass from the next one.
     */
    public int mapHeight = -1;
    public CardView vpnStatusCard; // Floating card for VPN status
    public ImageView vpnStatusImage; // VPN status icon
    public ImageView trustedNetworkImage; // Trusted network icon
    public TextView networkNameText; // Network name
    public TextView vpnStatusText; // VPN status text
    public TSnackbar vpnSnackbar;
    public PolicyPreferenceStore dataStore;
    public RelativeLayout rippleLayout; // Layout for ripple effect
    public ImageView pulseImage; // Pulsing image
    /**
     * Only one card animation set is kept. Each new slide or fade cancels a running one, so two
     * sets never drive the card's alpha and translation at the same time.
     */
    public AnimatorSet cardAnimator; // To track current animation set
    public LinearLayout coBrandingLayout;
    public TextView offeredByText;
    public ImageView partnerLogo;
    /**
     * Number of layout observers that must report before showCoachMark acts: one for the country
     * selector and one for the protect button.
     */
    public int coachMarkTarget = 2;
    public int coachMarkCount = 0;
    /**
     * Assigned in the constructor because registerForActivityResult must be called before the
     * fragment is created; every result goes to onNotificationPermissionResult.
     */
    public final ActivityResultLauncher<String> permissionLauncher;
    /**
     * Runs on the main looper, so view updates posted from presenter callbacks on any thread are
     * applied on the UI thread. Codes handled: 1 data usage, 2 protection button, 3 country
     * display, 5 network status and 6 VPN state. clearPendingMessages removes these same five
     * codes.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle dataUsageBundle = msg.getData();
                    double dataProtected = dataUsageBundle.getDouble("key_data_protected");
                    double availableData = dataUsageBundle.getDouble("key_available_data");
                    updateDataUsageFor(HomeFragment.this, dataProtected, availableData);
                    break;

                case 2:
                    Bundle protectionButtonBundle = msg.getData();
                    boolean isActivatedButton = protectionButtonBundle.getBoolean("key_protection_button_activated");
                    boolean isSelectedButton = protectionButtonBundle.getBoolean("key_protection_button_selected");
                    String btnString = protectionButtonBundle.getString("key_protection_button_text");
                    refreshProtectionButtonFor(HomeFragment.this, isActivatedButton, isSelectedButton, btnString);
                    break;

                case 3:
                    Bundle locationBundle = msg.getData();
                    String countryCode = locationBundle.getString("key_country_code");
                    showCountryDisplayFor(HomeFragment.this, countryCode);
                    break;

                case 5:
                    Bundle vpnStatusBundle = msg.getData();
                    String wifiName = vpnStatusBundle.getString("key_wifi_name");
                    boolean isTrustedNetwork = vpnStatusBundle.getBoolean("key_is_trusted_network");
                    boolean isVpnOn = vpnStatusBundle.getBoolean("key_is_vpn_on");
                    updateVpnStatusFloating(wifiName, isTrustedNetwork, isVpnOn);
                    break;

                case 6:
                    Bundle vpnStateBundle = msg.getData();
                    // Rebuilds the enum from the int that showVpnState stored with
                    // getConnectionTypeValue.
                    VpnConnectionState vpnConnectionState = VpnConnectionState.fromValue(vpnStateBundle.getInt("key_map_view_vpn_status"));
                    String countryCodeFromState= vpnStateBundle.getString("key_map_view_country_code");
                    applyVpnStateFor(HomeFragment.this, vpnConnectionState, countryCodeFromState);
                    break;
            }
        }
    };

    public HomeFragment() {
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onNotificationPermissionResult // Pass granted value (Boolean)
        );
    }

    /**
     * Static forwarders used by the anonymous listeners and the handler. Each one calls the
     * matching instance method on the given fragment and adds no checks of its own.
     */
    public static void runConnectivityCheckFor(HomeFragment f) {
        f.checkConnectivity();
    }

    public static void hideProgressDialogFor(HomeFragment f) {
        f.dismissProgressDialog2();
    }

    public static void showNoInternetDialogFor(HomeFragment f) {
        f.showNoInternetDialog();
    }

    public static void openActivationScreenFor(HomeFragment f) {
        f.openActivationScreen();
    }

    public static boolean hasNotificationPermissionFor(HomeFragment f) {
        return f.hasNotificationPermission();
    }

    public static void showPermissionDeniedDialogFor(HomeFragment f) {
        f.showPermissionDeniedDialog();
    }

    public static void showProgressDialogFor(HomeFragment f) {
        f.showProgressDialog();
    }

    public static void showCountryDisplayFor(HomeFragment f, String code) {
        f.showCountryFlagAndName(code);
    }

    public static void refreshProtectionButtonFor(HomeFragment f, boolean activated, boolean selected, String text) {
        f.updateProtectionButton2(activated, selected, text);
    }

    public static void updateDataUsageFor(HomeFragment f, double protected_, double available) {
        f.updateDataProtectedCard(protected_, available);
    }

    public static void applyVpnStateFor(HomeFragment f, VpnConnectionState vpnState, String countryCode) {
        f.applyVpnConnectionState(vpnState, countryCode);
    }

    public static void updateMapSizeFor(HomeFragment f) {
        f.updateMapSize();
    }

    public static void showVpnStatusCardFor(HomeFragment f) {
        f.showVpnStatusCard();
    }

    public static void showCoachMarkFor(HomeFragment f) {
        f.showCoachMark();
    }



    /**
     * Request code 1 with RESULT_OK (-1) is the pairing used for the apps-protection screen
     * started from card 1, and it changes nothing. Otherwise, for any request code, result code 32
     * removes the account card and 34 adds it. Both helpers ignore the call when the list is not
     * in the state they expect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragment","onActivityResult.requestCode = " + requestCode +
                    ", resultCode = " + resultCode);
        }


        if ((requestCode == 1)&&
                (resultCode == -1)) {
            // Do nothing

        }
        else if (resultCode == 32) {
            removeAccountCard();

        }
        else if (resultCode == 34) {
            addAccountCard();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragment", "onCreate()");
        }

        // Passing the application context keeps the presenter from referring to the activity. The
        // preference store is read later by initCardList and by both layout observers, so it must
        // exist before onCreateView.
        presenter = new HomeFragmentPresenter(this, getActivity().getApplicationContext());
        dataStore = PolicyPreferenceStore.getInstance(getContext());
        presenter.init();
        presenter.unregisterVpnListeners();

        super.onCreate(savedInstanceState);
    }

    /**
     * Adds the account card only when exactly the three fixed cards are present, so repeated calls
     * from onResume or onActivityResult never add a second copy.
     */
    public final void addAccountCard() {

        if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG))
            LoggerFacade.debug("HomeFragment", "Activation, reloadFragment post login/ new account...");

        if (cards.size() == 3) {
            cards.add(new HomeCard(R.drawable.ic_mcafee_account,
                    getString(R.string.account_title),
                    getString(R.string.account_subtext, getResources().getInteger(R.integer.device_limit), getString(R.string.app_name_short)),
                    getString(R.string.create_an_account)));
            cardAdapter.notifyDataSetChanged(); // Notify the adapter that data has changed
        }
    }

    /**
     * Removes index 3 only when four cards exist. With three cards it does nothing, so repeated
     * calls change nothing.
     */
    public final void removeAccountCard() {
        if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG))
            LoggerFacade.debug("HomeFragment", "Activation, removeAccountCard, current # of cards = " + cards.size());


        if (cards.size() == 4) {
            cards.remove(3);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false whenever isAdded() is false. From API 33 the runtime permission is checked; below
     * that, the answer comes from NotificationManagerCompat.
     */
    public final boolean hasNotificationPermission() {
        if (!isAdded()) return false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return NotificationManagerCompat.from(requireContext()).areNotificationsEnabled();
        }
    }

    /**
     * Entered when the user taps the selector while no countries are loaded. On success the
     * progress dialog stays up and pendingCountrySelection is set; showCountries or
     * showCountryError dismisses the dialog when it runs. On failure the dialog is hidden at once
     * and the no-internet dialog is shown.
     */
    public final void checkConnectivity() {
        showProgressDialog();
        StickyNotificationUtils.checkConnectionState(getActivity().getApplicationContext(), new ConnectionCallback() {
            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    pendingCountrySelection = true;
                    presenter.unregisterVpnListeners();
                } else {
                    hideProgressDialogFor(HomeFragment.this);
                    showNoInternetDialogFor(HomeFragment.this);
                }
            }
        });
    }

    /**
     * Builds the no-internet dialog item and routes it through showDialog, which drops it when the
     * fragment is not visible.
     */
    private void showNoInternetDialog() {
        VPNDialogItem dialogItem = new VPNDialogItem(VPNDialogItem.VPNDialog.DLG_NO_INTERNET.getId(),
                getActivity().getResources().getString(R.string.popup_no_internet_text),
                getResources().getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text),
                com.zenrivio.safeconnect.registration.R.drawable.ic_warning, -1);
        showDialog(dialogItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 in both slots means the card positions are not measured yet, so
        // applyVpnConnectionState skips every card animation until showVpnStatusCard fills them.
        cardPositions = new int[2];
        cardPositions[1] = -1;
        cardPositions[0] = -1;

        if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG))
            LoggerFacade.debug("HomeFragment","onCreateView()");

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initScrollView(rootView);
        initCardList(rootView);
        initMapView(rootView);
        initVpnStatusViews(rootView);
        initCoBrandingViews(rootView);

        // Runs last, after every view field is bound, so any update it triggers finds the views in
        // place.
        presenter.refreshState();

        return rootView;
    }

    /**
     * Clears the pending request in every case. The progress dialog is dismissed, and for a
     * network exception the no-internet dialog is shown, only while a progress dialog is up.
     */
    @Override
    public void showCountryError(ErrorCode errorCode) {
        pendingCountrySelection = false;
        if (progressDialog != null) {
            dismissProgressDialog2();
            if (errorCode != null && errorCode == ErrorCode.CODE_NETWORK_EXCEPTION)
                showNoInternetDialog();
        }
    }

    /**
     * Does nothing unless the picker exists; it is created in initMapView. The list is rebuilt
     * from scratch and sorted with NetworkNameComparator, and only then is the default entry
     * inserted at index 0, so sorting cannot move it. For example, three countries yield four
     * items with the default first. The picker opens only for a pending request with a non-empty
     * list, and the progress dialog is dismissed either way.
     */
    @Override
    public void showCountries(List<VpnCountry> vpnCountryList) {
        if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG))
            LoggerFacade.debug("HomeFragment", "lisOfCountry size: " + vpnCountryList.size());

        if (countryPicker != null) {
            countryItems.clear();
            for (VpnCountry vpnCountry : vpnCountryList) {
                countryItems.add(createCountryItem(vpnCountry));
            }

            Collections.sort(countryItems, new NetworkNameComparator());
            countryItems.add(0, createCountryItem(new VpnCountry(getString(com.zenrivio.vpnmanager.R.string.vpn_dropdown_default))));
            countryPicker.setCountries(countryItems);


            if (pendingCountrySelection && vpnCountryList.size() > 0) {
                pendingCountrySelection = false;
                countryPicker.setScrollPosition(scrollY);
                countryPicker.show(getChildFragmentManager(), "");
            }
            dismissProgressDialog2();
        }
    }

    /**
     * Nulls the field after dismissing so that showProgressDialog can create a new dialog; calling
     * it with no dialog does nothing.
     */
    public final void dismissProgressDialog2() {
        if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG)) {
            LoggerFacade.debug("HomeFragment", "rlCountryListSelector dismissProgressDialog()");
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Creates a dialog only when none exists, so overlapping requests share one dialog and a
     * single dismiss closes it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressAlertDialog.create(getActivity(), getString(com.zenrivio.baseuiframework.R.string.popup_page_loading_title), null, true, false);
            progressDialog.show();
        }
    }

    /**
     * Looks up a drawable named ic_flag_ plus the code returned by truncateCountryCode.
     * getIdentifier returns 0 when no such drawable exists, and the pin icon is used instead. The
     * item keeps the full, untruncated code.
     */
    public final CountryItem createCountryItem(VpnCountry vpnCountry) {
        String twoLetterCountryCode = StickyNotificationUtils.truncateCountryCode(vpnCountry.getCode());
        String flagResourceName = "ic_flag_" + twoLetterCountryCode;
        int flagResourceId = getActivity().getResources().getIdentifier(flagResourceName, "drawable", getContext().getPackageName());
        if (flagResourceId <= 0)
            flagResourceId = R.drawable.ic_pin_location;

        CountryItem countryItem = new CountryItem(vpnCountry.getCode(), vpnCountry.getDisplayName(), flagResourceId);
        return countryItem;
    }

    @Override
    public void onDestroyView() {
        // Queued handler messages would update views of the hierarchy being destroyed, so they are
        // dropped before super tears it down.
        clearPendingMessages();
        super.onDestroyView();
    }

    /**
     * Uses the same lookup scheme as the flags: ic_map_ plus the country code as given, falling
     * back to the generic map when getIdentifier returns 0.
     */
    public final void updateMapImage(String countryCode) {
        int mapImageResId = 0;
        Resources resources = getActivity().getResources();
        if (resources != null) {
            String mapImageResName = "ic_map_" + countryCode;
            mapImageResId = resources.getIdentifier(mapImageResName, "drawable", getActivity().getPackageName());
        }
        if (mapImageResId <= 0) // Default map image
            mapImageResId = R.drawable.ic_map;

        mapImage.setImageResource(mapImageResId);
        mapImage.setAlpha(1.0f);
    }

    /**
     * Fades the map image in while the colored background fades out over s milliseconds, then
     * hides the background. The empty listener on mapImage has a purpose: a ViewPropertyAnimator
     * keeps its listener between animate() calls, so setting a new one replaces the end listener
     * left by crossFadeToMapBackground. Without it, that listener would hide the image as soon as
     * this fade ended.
     */
    public final void crossFadeToMap(int s) {
        mapImage.setAlpha(0f);
        mapImage.setVisibility(View.VISIBLE);
        mapBackground.setAlpha(1f);
        mapImage.animate()
                .alpha(1f)
                .setDuration(s)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {}

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {}
                });

        mapBackground.animate()
                .alpha(0f)
                .setDuration(s)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mapImage.setVisibility(View.VISIBLE);
                        mapBackground.setVisibility(View.GONE);
                        mapBackground.setAlpha(0f);
                    }
                });
    }

    /**
     * Reverse of crossFadeToMap. setListener(null) clears the end listener that crossFadeToMap
     * left on mapBackground's animator, which would otherwise set the background GONE as soon as
     * this fade-in finished.
     */
    public final void crossFadeToMapBackground(int s) {
        mapBackground.setAlpha(0f);
        mapBackground.setVisibility(View.VISIBLE);
        mapImage.setAlpha(1f);
        mapBackground.animate()
                .alpha(1f)
                .setDuration(s)
                .setListener(null);

        mapImage.animate()
                .alpha(0f)
                .setDuration(s)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mapBackground.setVisibility(View.VISIBLE);
                        mapImage.setVisibility(View.GONE);
                        mapImage.setAlpha(0f);
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Asks for notification access as soon as the view exists. On API 33 and up a missing
        // permission is requested at runtime. Below 33 there is no runtime notification
        // permission, so the settings dialog is shown instead. When notifications are already
        // allowed, the sticky notification service starts here unless the device reports API 33
        // exactly.
        super.onViewCreated(view, savedInstanceState);

        if (!hasNotificationPermission()) {
            CompositeLogTree.INSTANCE.debug("HomeFragment", "Requesting notification permission");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.requestNotificationPermission();

            } else {
                showPermissionDeniedDialogFor(HomeFragment.this);

            }
        } else {
            CompositeLogTree.INSTANCE.debug("HomeFragment", "Notifications are enabled");
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.TIRAMISU) {
                // Notification already granted → safe to start/run directly
                CompositeLogTree.INSTANCE.debug("HomeFragment", "Starting sticky notification service for lesser than Android 13");
                presenter.startStickyNotificationService();
            }
        }
    }


    /**
     * The dialog is shown only when coachMarkCount equals coachMarkTarget (2) and all three
     * preconditions still hold at that moment. Each layout observer in this class adds exactly 1
     * to the count.
     */
    public final void showCoachMark() {
        // Both observers call this. The first call sees a count of 1 and returns; the second finds
        // both rectangles captured. The dialog is added through the child fragment manager, which
        // ties it to this fragment.
        if ((coachMarkCount == coachMarkTarget) && !dataStore.getUserProvisioningId().isEmpty() && !dataStore.isVpnCoachmarkShown() && isVisible()) {

            CoachMarkDialogData sharedViewModel = new CoachMarkDialogData(countrySelectorRect, protectButtonRect, coachMarkRect);
            DialogFragment dialog = CoachMarkDialogFragment.newInstance(sharedViewModel);
            dialog.setStyle(1, android.R.style.Theme_Black);
            getChildFragmentManager().beginTransaction().add(dialog, "CoachMarkFragment").commit();
        }
    }

    public final void initVpnStatusViews(View view) {
        // Initialize floating VPN status card views
        rippleLayout = view.findViewById(R.id.rlRipple);
        pulseImage = view.findViewById(R.id.ivPulse);
        vpnStatusCard = view.findViewById(R.id.cvVpnStatusFloatingBox);
        // The card starts GONE. showVpnStatusCard or a VPN state change makes it visible once its
        // positions are known.
        vpnStatusCard.setVisibility(View.GONE);
        vpnStatusImage = view.findViewById(R.id.ivVpnStatus);
        trustedNetworkImage = view.findViewById(R.id.ivTrustedNetwork);
        networkNameText = view.findViewById(R.id.tvNetworkName);
        vpnStatusText = view.findViewById(R.id.tvVpnStatus);
    }

    private void initCoBrandingViews(View view) {
        // Binds the partner co-branding views; updatePartnerLogo sets their visibility on each
        // resume.
        coBrandingLayout = view.findViewById(R.id.llCoBranding_homeFrag);
        offeredByText = view.findViewById(R.id.tvOfferedBy_homeFrag);
        offeredByText.setTypeface(FontUtils.getTypeface(getActivity()));
        partnerLogo = view.findViewById(R.id.ivPartnerLogo_homeFrag);
    }

    /**
     * The three fixed cards are always added in this order. The account card is added fourth only
     * when the user is not logged in. Card 0's text depends on the premium flag and is later
     * replaced by updateDataProtectedCard.
     */
    private void initCardList(View view) {
        recyclerView = view.findViewById(R.id.rvHomeFrag);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        // Lets the surrounding NestedScrollView do all the scrolling while the list lays out at
        // full height.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        cards.add(new HomeCard(R.drawable.ic_wifi_log_home,
                getString(R.string.protection_title),
                StickyNotificationUtils.isPremium(getContext()) ? getString(R.string.protection_paid_subtext) : getString(R.string.protection_free_subtext),
                getString(R.string.see_report)));
        cards.add(new HomeCard(R.drawable.ic_protect_phone_apps,
                getString(R.string.apps_protection_title),
                getString(R.string.apps_protection_cardtext, getString(R.string.app_name_short)),
                getString(R.string.turn_off_protection)));
        cards.add(new HomeCard(R.drawable.ic_protection_preferences,
                getString(R.string.vpn_preferences_title),
                getString(R.string.vpn_preferences_subtext, getString(R.string.app_name_short)),
                getString(R.string.go_to_settings)));

        if (!dataStore.isUserLoggedIn()) { // NOT LOGGED_IN
            cards.add(new HomeCard(R.drawable.ic_mcafee_account,
                    getString(R.string.account_title),
                    getString(R.string.account_subtext, getResources().getInteger(R.integer.device_limit), getString(R.string.app_name_short)),
                    getString(R.string.create_an_account)));
        }

        cardAdapter = new CardAdapter(getContext(), cards, cardClickListener);
        recyclerView.setAdapter(cardAdapter);

        protectButton = (Button) view.findViewById(R.id.btnProtection);
        protectButton.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);
        // The observer does nothing unless the coach mark is still due for this user.
        observeProtectButtonLayout();
        protectButton.setOnClickListener(protectClickListener);
    }

    public final void initCountryPicker() {
        // Clicks act only while getDialog() is non-null and showing. Position 0 is the default entry, so
        // that is what gets saved when the user picks it.
        countryPicker = CountryPickerDialog.newInstance(countryItems, new CountryClickListener() {
            @Override
            public void onCountryClick(View v, int position) {
                if (countryPicker.getDialog() != null && countryPicker.getDialog().isShowing()) {

                    String selectedCountryCode = countryItems.get(position).getCode();
                    if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG))
                        LoggerFacade.debug("HomeFragment", "initCountryPickerDialog position: " + selectedCountryCode);

                    showLocation(selectedCountryCode);
                    // position indexes countryItems, which showCountries rebuilds in the same
                    // order it passes to setCountries. showLocation only posts a message, so the
                    // flag update runs after this click handler returns.
                    presenter.saveSelectedCountry(countryItems.get(position));
                    countryPicker.getDialog().dismiss();
                }
            }
        });
    }

    public final void initMapView(View view) {
        mapBackground = view.findViewById(R.id.viewMapBackgroundColor);
        mapImage = (ImageView) view.findViewById(R.id.ivMap);
        countrySelector = view.findViewById(R.id.rlCountryListSelector);

        countryFlag = (ImageView) countrySelector.findViewById(R.id.ivCountryFlag);
        countryName = (TextView) countrySelector.findViewById(R.id.tvCountryName);
        countryName.setTypeface(FontUtils.getTypeface(getActivity()), Typeface.BOLD);

        // Get screen dimensions
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Calculate 65% of the screen width
        int widthPercentage = (int) (width * 0.65);

        // Set LayoutParams for the country selector
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPercentage, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Set margins and center the selector horizontally
        int margin = (int) getActivity().getResources().getDimension(R.dimen.fab_margin);
        layoutParams.setMargins(0, margin, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        countrySelector.setLayoutParams(layoutParams);
        countrySelector.setGravity(Gravity.CENTER_HORIZONTAL); // Ensure center alignment
        observeCountrySelectorLayout();
        initCountryPicker();

        // With countries loaded, the picker opens directly unless it is already added. With none
        // loaded, a connectivity check runs first and the picker opens later from showCountries.
        countrySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countryItems.size() > 0) {
                    if (!countryPicker.isAdded()) {
                        pendingCountrySelection = false;
                        countryPicker.setScrollPosition(scrollY);
                        countryPicker.show(getChildFragmentManager(), "");
                    }
                } else {
                    runConnectivityCheckFor(HomeFragment.this);
                }
            }
        });
        // Runs in two stages. On the first layout mapHeight is -1, so updateMapSize sets the map
        // to 45% of the screen height and requests a new layout. updateMapSize also stores that
        // height, so the next layout pass removes this listener and calls showVpnStatusCard with
        // the map at its final size.
        mapImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mapHeight == -1) {
                    updateMapSizeFor(HomeFragment.this);
                } else {
                    mapImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showVpnStatusCardFor(HomeFragment.this);
                }
            }
        });
    }

    public final void observeCountrySelectorLayout() {
        // Attached only while the user has a provisioning id and the coach mark has not been
        // shown. In any other case coachMarkCount never reaches 2 and the dialog is not shown.
        // This observer removes itself on its first layout and counts once.
        if (!dataStore.getUserProvisioningId().isEmpty() && !dataStore.isVpnCoachmarkShown()) {
            countrySelector.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    countrySelector.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    countrySelectorRect = new Rect();
                    countrySelector.getGlobalVisibleRect(countrySelectorRect);
                    coachMarkCount++;
                    showCoachMarkFor(HomeFragment.this);
                }
            });
        }
    }
    public final void observeProtectButtonLayout() {
        // Unlike the selector observer, this one waits for a second layout pass. The first pass
        // only records a provisional rectangle. The second re-measures the button, removes the
        // listener and adds to the count.
        if (!dataStore.getUserProvisioningId().isEmpty() && !dataStore.isVpnCoachmarkShown()) {
            protectButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (protectButtonRect == null) { // consume the first global layout
                        protectButtonRect = new Rect();
                        protectButton.getGlobalVisibleRect(protectButtonRect);
                    }
                    else {
                        protectButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        protectButtonRect = new Rect();
                        protectButton.getGlobalVisibleRect(protectButtonRect);
                        coachMarkCount++;
                        showCoachMarkFor(HomeFragment.this);
                    }
                }
            });
        }
    }

    public final void initScrollView(View view) {
        scrollView = view.findViewById(R.id.nscHome);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The listener's parameter shadows the field, so the field must be qualified.
                HomeFragment.this.scrollY = scrollY;
            }
        });
        coordinatorLayout = view.findViewById(R.id.clHomeFrag);
    }

    /**
     * The map and its background get 45% of the screen height; for a 2000 px tall display that is
     * 900 px. Both the layout params and the max or minimum height are set. Storing the value into
     * the field at the end is what moves the map's layout listener to its second stage.
     */
    public final void updateMapSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenHeight = displayMetrics.heightPixels;
        int mapHeight = (int) (screenHeight * 0.45);

        ViewGroup.LayoutParams layoutParams = mapImage.getLayoutParams();
        layoutParams.height = mapHeight;
        mapImage.getLayoutParams().height = mapHeight;
        mapImage.setMaxHeight(mapHeight);

        ViewGroup.LayoutParams bgLayoutParams = mapBackground.getLayoutParams();
        bgLayoutParams.height = mapHeight;
        mapBackground.getLayoutParams().height = mapHeight;
        mapBackground.setMinimumHeight(mapHeight);

        rootView.invalidate();
        rootView.requestLayout();

        // The local variable shadows the field, so this. is needed to store the measured height.
        this.mapHeight = mapHeight;
    }


    @Override
    public void onStart() {
        presenter.onStart3();
        super.onStart();
    }

    @Override
    public void onResume() {
        CompositeLogTree.INSTANCE.debug("HomeFragment", "onResume() of home fragment called");

        // Brings the account card in line with the current login state, which may have changed
        // while another screen was on top.
        if (dataStore.isUserLoggedIn())
            removeAccountCard();
        else
            addAccountCard();


        presenter.onResume3();
        super.onResume();
        ((MainActivity) getActivity()).onHomeResumed();
        updatePartnerLogo();
        // Notifies the adapter even when neither helper changed the list, so that card text
        // updated elsewhere is redrawn.
        cardAdapter.notifyDataSetChanged(); // Notify adapter that data has changed.
    }

    @Override
    public void onPause() {
        CompositeLogTree.INSTANCE.debug("HomeFragment", "onPause() of home fragment called");
        presenter.unregisterConnectivityReceiver();

        // The VPN permission snackbar is dismissed so that it is not left showing while the
        // fragment is paused.
        if (vpnSnackbar != null && vpnSnackbar.isShown())
            vpnSnackbar.dismiss();

        super.onPause();

    }

    @Override
    public void onStop() {
        CompositeLogTree.INSTANCE.debug("HomeFragment", "onStop() of home fragment called");
        presenter.onStop();
        // Closes any progress dialog still open from a connectivity or captive-portal check before
        // the fragment stops.
        dismissProgressDialog2();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        presenter.releaseVpnManager();
        // After this, getPresenter returns null.
        presenter = null;
        super.onDestroy();
    }

    public HomeFragmentPresenter getPresenter() {
        return presenter;
    }

    /**
     * Positions follow the order built in initCardList. Card 1 starts its screen through the
     * activity with request code 1. Card 3, the account card, first checks the network. When
     * isSafeConnectActive reports true, it also runs a captive-portal check behind a progress
     * dialog before opening activation. A failed network check or a detected portal shows the
     * no-internet dialog.
     */
    public ItemClickListener cardClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(View v, int pos) {
            switch (pos) {
                case 0:
                    Intent intentLogs = MSCIntents.SHOW_WIFI_LOGS_SCREEN.toIntent(getActivity()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentLogs);
                    break;

                case 1:
                    Intent intentAppsProtection = MSCIntents.SHOW_APPS_PROTECTION_SCREEN.toIntent(getActivity()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().startActivityForResult(intentAppsProtection, 1);
                    break;

                case 2:
                    Intent intentPreferences = MSCIntents.SHOW_SETTINGS_SCREEN.toIntent(getActivity()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentPreferences);
                    break;

                case 3:
                    if(DeviceUtils2.isNetworkAvailable(getActivity())) {
                        if(DeviceUtils2.isSafeConnectActive(getActivity())) {
                            showProgressDialogFor(HomeFragment.this);
                            CaptivePortalCheck.getInstance(getActivity()).checkWithListener(new CaptivePortalCheck.CaptivePortalListener() {
                                @Override
                                public void onResult(boolean captivePortalDetected) {
                                    hideProgressDialogFor(HomeFragment.this);
                                    if(!captivePortalDetected) {
                                        openActivationScreenFor(HomeFragment.this);
                                    } else {
                                        showNoInternetDialogFor(HomeFragment.this);
                                    }
                                }
                            });

                        } else {
                            openActivationScreenFor(HomeFragment.this);
                        }
                    }
                    else{
                        showNoInternetDialogFor(HomeFragment.this);
                    }

                    break;
            }
        }
    };



    /**
     * Dialogs are routed through the activity and skipped when isVisible() is false.
     */
    @Override
    public void showDialog(VPNDialogItem vpnDialogItem) {
        if (isVisible())
            ((MainActivity) getActivity()).showVpnDialog(vpnDialogItem);
    }

    @Override
    public void showLocation(String countryCode) {
        // Posts code 3; the handler calls showCountryFlagAndName on the main thread.
        Message message = messageHandler.obtainMessage(3);
        Bundle bundle = new Bundle();
        bundle.putString("key_country_code", countryCode);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }


    public final void showCountryFlagAndName(String countryCode) {
        // Reuses createCountryItem for the flag lookup, so an unknown code shows the pin icon.
        // Skipped when the fragment is not added, since the lookup needs the activity.
        if(isAdded()) {
            CountryItem countryItem = createCountryItem(new VpnCountry(countryCode));
            Drawable flag = getActivity().getResources().getDrawable(countryItem.getFlagResId());
            countryFlag.setBackground(flag);
            countryName.setText(countryItem.getName());
        }
    }

    /**
     * A null network name hides the name line. The icon and status text update only when isAdded()
     * holds, but the trusted-network icon always follows isTrustedNetwork.
     */
    public void updateVpnStatusFloating(String wifiName, boolean isTrustedNetwork, boolean isVpnOn) {
        if (wifiName != null) {
            if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG))
                LoggerFacade.debug("HomeFragment", "uiUpdateVPNStatusFloating(): wifiName: " + wifiName + ", vpnStatus: " + isVpnOn);

            // The network name is inserted into the network_name format string.
            networkNameText.setText(getString(R.string.network_name, wifiName));
            networkNameText.setVisibility(View.VISIBLE);
        } else {
            networkNameText.setVisibility(View.GONE);
        }

        if(isAdded()) {
            if (isVpnOn) {
                vpnStatusImage.setImageResource(R.drawable.ic_network_protected);
                vpnStatusText.setText(getString(R.string.vpn_status_title, getString(R.string.sticky_vpn_status_on)));
            } else {
                vpnStatusImage.setImageResource(R.drawable.ic_network_unprotected);
                vpnStatusText.setText(getString(R.string.vpn_status_title, getString(R.string.sticky_vpn_status_off)));
            }
        }

        if (isTrustedNetwork) {
            trustedNetworkImage.setVisibility(View.VISIBLE);
        }
        else {
            trustedNetworkImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVpnState(VpnConnectionState vpnState, String countryCode) {
        CompositeLogTree.INSTANCE.debug("HomeFragment", "setMapViewBackground: vpnConnectionState=" + vpnState + " countryCode " + countryCode);
        // Message.getData creates an empty Bundle when the message has none, so values can be put
        // into it directly instead of building a Bundle and calling setData.
        Message message = messageHandler.obtainMessage(6);
        message.getData().putInt("key_map_view_vpn_status", vpnState.getConnectionTypeValue());
        message.getData().putString("key_map_view_country_code", countryCode);
        messageHandler.sendMessage(message);

    }

    public final void applyVpnConnectionState(VpnConnectionState vpnState, String countryCode) {
        // Each state sets whether the selector is clickable, which map layer is shown and where
        // the status card goes; card moves are skipped while cardPositions[0] is -1. Idle slides
        // the card from below the map up to offset 0. Connected slides it to cardPositions[0] and
        // starts the ripple. Connecting and disconnecting fade it out while it slides down to
        // cardPositions[1].
        switch (vpnState) {
            case VPN_IDLE:

                countrySelector.setEnabled(true);
                // Resets to the generic map before fading back to it, which drops any country map
                // left from a previous connection.
                mapImage.setImageResource(R.drawable.ic_map);
                int mapIdleAnimationDelay = 500;
                crossFadeToMap(mapIdleAnimationDelay);

                if (cardPositions[0] != -1) {
                    animateCardSlideIn(vpnStatusCard, cardPositions[1], 0, 1200);

                }

                break;

            // Only this state is guarded by isAdded(). The selector stays disabled until the state is
            // idle or connected.
            case VPN_CONNECTING:

                if(isAdded()) {
                    countrySelector.setEnabled(false);
                    mapBackground.setBackgroundColor(getActivity().getResources().getColor(R.color.green_map_connecting_bg));
                    int mapConnectingAnimationDelayConst = 3500;
                    crossFadeToMapBackground(mapConnectingAnimationDelayConst);
                    if (cardPositions[0] != -1) {
                        animateCardFadeOut(vpnStatusCard, 0, cardPositions[1], 1500, 2000);
                    }
                }

                break;

            case VPN_CONNECTED:

                countrySelector.setEnabled(true);
                updateMapImage(countryCode);
                int mapConnectedAnimationDelay = 500;
                crossFadeToMap(mapConnectedAnimationDelay);
                if (cardPositions[0] != -1) {
                    animateCardSlideIn(vpnStatusCard, cardPositions[1], cardPositions[0], 1200);
                }
                // Made visible after animateCardSlideIn, because that method hides the ripple
                // layout when it starts.
                rippleLayout.setVisibility(View.VISIBLE);
                startRippleAnimation();

                break;

            case VPN_DISCONNECTING:

                countrySelector.setEnabled(false);
                stopRippleAnimation();
                mapBackground.setBackgroundColor(getActivity().getResources().getColor(R.color.maroon_map_disconnecting_bg));
                int mapDisonnectingAnimationDelayConst = 800;
                crossFadeToMapBackground(mapDisonnectingAnimationDelayConst);
                if (cardPositions[0] != -1) {
                    animateCardFadeOut(vpnStatusCard, cardPositions[0], cardPositions[1], 500, 800);
                }
                break;
        }
    }

    public final void startRippleAnimation() {
        Animation rippleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.ripple_animation);
        pulseImage.startAnimation(rippleAnim);
    }

    public final void stopRippleAnimation() {
        // getAnimation returns null when nothing is running, so calling this with no ripple does
        // nothing.
        if (pulseImage.getAnimation() != null) {
            pulseImage.getAnimation().cancel();
            pulseImage.clearAnimation();
        }
    }

    public final void animateCardSlideIn(View cardView, float fromY, float toY, int duration) {
        if (cardAnimator != null && cardAnimator.isRunning()) {
            cardAnimator.cancel();
            cardAnimator = null;
        }
        rippleLayout.setVisibility(View.GONE);
        // Alpha is set to 0 before the card becomes visible, so it does not appear at full opacity
        // before the fade starts. The fade and the slide share one duration.
        cardView.setAlpha(0f);
        cardView.setVisibility(View.VISIBLE);
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, fromY, toY).setDuration(duration);

         ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(cardView, View.ALPHA, 0f, 1f)
                .setDuration(duration);

        cardAnimator = new AnimatorSet();
        cardAnimator.playTogether(fadeAnimator, slideAnimator);
        cardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cardView.setVisibility(View.VISIBLE);
            }
        });
        cardAnimator.start();
    }

    /**
     * The fade can be shorter than the slide: connecting uses a 1500 ms fade and a 2000 ms slide,
     * so the card is already invisible for the last 500 ms of its move. At the end alpha is
     * restored to 1 and the card is hidden, so a later direct setVisibility(VISIBLE) shows it
     * opaque.
     */
    private void animateCardFadeOut(View cardView, float fromY, float toY, int fadeDuration, int slideDuration) {
        if (cardAnimator != null && cardAnimator.isRunning()) {
            cardAnimator.cancel();
            cardAnimator = null;
        }
        rippleLayout.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(cardView, View.ALPHA, 1f, 0f).setDuration(fadeDuration);

        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, fromY, toY).setDuration(slideDuration);

        cardAnimator = new AnimatorSet();

        cardAnimator.playTogether(fadeOutAnimator, slideAnimator);
        cardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cardView.setAlpha(1f);
                cardView.setVisibility(View.GONE);
            }
        });
        cardAnimator.start();
    }

    @Override
    public void updateNetworkStatus(String wifiName, boolean isTrustedNetwork, boolean isVpnOn) {
        if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG))
            LoggerFacade.debug("HomeFragment", "setVpnFloatingView(): wifiName: " + wifiName + ", vpnStatus: " + isVpnOn);


        // Posts code 5; the handler calls updateVpnStatusFloating on the main thread.
        Message message = messageHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("key_wifi_name", wifiName);
        bundle.putBoolean("key_is_trusted_network", isTrustedNetwork);
        bundle.putBoolean("key_is_vpn_on", isVpnOn);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    @Override
    public void updateProtectionButton(boolean isActivatedButton, boolean isSelectedButton, String btnString) {
        CompositeLogTree.INSTANCE.debug("HomeFragment", "setProtectionButtonUI activatedButtn " + isActivatedButton +
                " selectedButton " + isSelectedButton + " btnString " + btnString);
        // Posts code 2; the handler calls updateProtectionButton2 on the main thread.
        Message message = messageHandler.obtainMessage(2);
        message.getData().putBoolean("key_protection_button_activated", isActivatedButton);
        message.getData().putBoolean("key_protection_button_selected", isSelectedButton);
        message.getData().putString("key_protection_button_text", btnString);
        messageHandler.sendMessage(message);

    }

    public final void updateProtectionButton2(boolean isActivatedButton, boolean isSelectedButton, String btnString) {

        if (isAdded()) {
            protectButton.setActivated(isActivatedButton);
            protectButton.setSelected(isSelectedButton);
            // The text set here is what protectClickListener compares against start_vpn to choose
            // between starting and stopping.
            protectButton.setText(btnString);
        } else {
            CompositeLogTree.INSTANCE.debug("HomeFragment", "uiUpdateProtectionButton: " +
                    "Fragment not added, skipping UI update");
        }
    }

    @Override
    public void showPermissionRequest() {
        // Anchored to the map include view found in the activity, not to this fragment's root.
        // onPause and setProgressVisible dismiss it.
        vpnSnackbar = TSnackbar.make(((Activity) getContext()).findViewById(R.id.incMapView),
                getContext().getString(R.string.snackbar_vpn_accept_text), -2);
        View snackbarView = vpnSnackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snackbar_bg_color));
        TextView snackbarTextView = (TextView) snackbarView.findViewById(com.zenrivio.baseuiframework.R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);
        snackbarTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_key_white, 0, 0, 0);
        snackbarTextView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(com.zenrivio.baseuiframework.R.dimen.design_snackbar_icon_padding));
        vpnSnackbar.show();
    }

    @Override
    public void showVpnLocation(String name) {
        // name is read as a region code. For example, new Locale("", "DE").getDisplayCountry()
        // gives "Germany" when the default locale is English.
        Locale locale = new Locale("", name);

        infoBar = CustomSnackbar.make(coordinatorLayout, 0);
        infoBar.setMessage(getActivity(), getString(R.string.vpn_connection_successful, locale.getDisplayCountry()));
        infoBar.show();
    }

    /**
     * Any VPN permission snackbar is dismissed whether progress is shown or hidden. The coach-mark
     * pointer appears only when the progress becomes visible and isVisible() holds.
     */
    @Override
    public void setProgressVisible(boolean isVisible) {
        if (vpnSnackbar != null && vpnSnackbar.isShown()) {
            vpnSnackbar.dismiss();
        }

        if (isVisible && isVisible())
            ((MainActivity) getActivity()).showCoachMarkAt(1, getActivity().findViewById(R.id.coachMarkPointer), true, false);
    }

    @Override
    public void updateDataUsage(double dataProtected, double availableData) {
        // Posts code 1; the handler calls updateDataProtectedCard on the main thread.
        Message message = messageHandler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putDouble("key_data_protected", dataProtected);
        bundle.putDouble("key_available_data", availableData);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * Drops queued view updates for codes 1, 2, 3, 5 and 6, so none of them run after this point.
     */
    public final void clearPendingMessages() {
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(3);
        messageHandler.removeMessages(5);
        messageHandler.removeMessages(6);
    }

    /**
     * For free users, the protected amount is capped at 250 and both values are rounded before
     * formatting: 312.6 is shown as 250, and 25.6 available becomes 26. When the rounded available
     * amount is above 25, the notification and its alarm are cleared; at 25 or less they are left.
     * Premium users get the paid text with only the protected amount, and their notification and
     * alarm are cleared on every call.
     */
    public final void updateDataProtectedCard(double dataProtected, double availableData) {

        if (isAdded()) {
            if (!StickyNotificationUtils.isPremium(getContext())) {

                availableData = Math.round(availableData);
                if (dataProtected >= ((double) 250))
                    dataProtected = 250;

                dataProtected = Math.round(dataProtected);

                String content = getString(R.string.protection_free_subtext,
                        StickyNotificationUtils.formatDataSize((long) dataProtected, !DeviceUtils2.isRtlLocale(), getActivity()),
                        StickyNotificationUtils.formatDataSize((long) availableData, !DeviceUtils2.isRtlLocale(), getActivity()));
                cards.get(0).setContent(content);
                cards.get(0).setDataUsed(availableData);

                if (availableData > 25) {
                    SystemNotifier.getInstance().removeNotification(getActivity().getApplicationContext());
                    SystemNotifier.getInstance().unregisterAlarm(getActivity().getApplicationContext());
                }

            } else // Premium
            {
                String content = getString(R.string.protection_paid_subtext, StickyNotificationUtils.formatDataSize(
                        Math.round(dataProtected), !DeviceUtils2.isRtlLocale(), getActivity()));

                cards.get(0).setContent(content);
                SystemNotifier.getInstance().removeNotification(getActivity().getApplicationContext());
                SystemNotifier.getInstance().unregisterAlarm(getActivity().getApplicationContext());
            }

            cardAdapter.notifyDataSetChanged(); // Notify adapter that data has changed.
        }
    }

    /**
     * Computes positions only while they are unset. Offsets come from the map's visible rectangle.
     * With top 100 and bottom 700 the midpoint is 400, so cardPositions[0] = (700 - 400) / 2 = 150
     * and cardPositions[1] = 700 + 24 = 724. mapHeight is overwritten with the measured height.
     */
    public final void showVpnStatusCard() {
        mapHeight = mapImage.getHeight();
        if (cardPositions[0] == -1) {
            Rect mapImageRect = new Rect();
            mapImage.getGlobalVisibleRect(mapImageRect);
            cardPositions[0] = (mapImageRect.bottom - (mapImageRect.top + mapImageRect.bottom) / 2) / 2;
            cardPositions[1] = mapImageRect.bottom + 24;
            if (cardPositions[0] != -1) {
                // Ensure card is visible when resuming and not already visible
                if (vpnStatusCard.getVisibility() == View.GONE) {
                    vpnStatusCard.setVisibility(View.VISIBLE);
                    // Picks the animation that the matching applyVpnConnectionState case uses,
                    // keyed on the manager's state name; any other name gets the idle slide.
                    if(VpnConnectionManager.getInstance(getContext()).getVpnStateName()=="CONNECTED"){
                        animateCardSlideIn(vpnStatusCard, cardPositions[1], cardPositions[0], 1200);
                        rippleLayout.setVisibility(View.VISIBLE);

                    }else if(VpnConnectionManager.getInstance(getContext()).getVpnStateName()=="CONNECTING"){
                        animateCardFadeOut(vpnStatusCard, 0, cardPositions[1], 1500, 2000);
                    } else if (VpnConnectionManager.getInstance(getContext()).getVpnStateName() == "DISCONNECTING") {
                        animateCardFadeOut(vpnStatusCard, cardPositions[0], cardPositions[1], 500, 800);
                    }
                    else{
                        animateCardSlideIn(vpnStatusCard, cardPositions[1], 0, 1200);
                    }
                }
            }
        }
    }

    // Helper methods for permission handling
    public void requestNotificationPermission() {
        // The permission is checked again before launching. If it is already granted, the service
        // starts right away; otherwise the answer arrives in onNotificationPermissionResult.
        if (!isAdded()) return;
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
        } else {
            presenter.startStickyNotificationService();
        }
    }

    /**
     * Receives the launcher's result. A grant starts the sticky notification service, and a denial
     * shows the dialog that leads to app settings.
     */
    public final void onNotificationPermissionResult(Boolean isGranted) {
        CompositeLogTree.INSTANCE.debug("HomeFragment", "Notification permission granted=" + isGranted);
        if (isGranted) {
            CompositeLogTree.INSTANCE.debug("HomeFragment", "Notification permission granted " +
                    "and starting sticky notification service.");
            presenter.startStickyNotificationService();
        } else {
            CompositeLogTree.INSTANCE.debug("HomeFragment", "Notification permission denied.");
            showPermissionDeniedDialog();
        }
    }

    /**
     * Shown only when isAdded() holds. The positive button opens this app's system settings page.
     */
    public final void showPermissionDeniedDialog() {
        if(isAdded()) {
            new AlertDialog.Builder(requireContext())
                    .setTitle("Permission Required")
                    .setMessage("Notification permission was permanently denied. Please enable it in App Settings.")
                    .setPositiveButton("Open Settings", this::onOpenSettingsClicked)
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * The signature matches DialogInterface.OnClickListener so it can be passed as a method
     * reference; both arguments are ignored.
     */
    public final void onOpenSettingsClicked(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        openAppSettings();
    }

    /**
     * Opens the system details page for this package through a package: URI, and does nothing once
     * the fragment is detached.
     */
    public final void openAppSettings() {
        if (isAdded()) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = android.net.Uri.fromParts(
                    "package",
                    requireContext().getPackageName(),
                    null
            );
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Records Card as the trigger, then starts the screen through the activity with request code
     * 31 and activation_type 1.
     */
    public final void openActivationScreen() {
        ActivationWebPage.setTriggerFrom("Card");
        Intent intent = MSCIntents.SHOW_ACTIVATION_WEB_SCREEN.toIntent(getActivity());
        intent.putExtra("activation_type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivityForResult(intent, 31);
    }

    /**
     * The button's current text decides the action. Only the start_vpn label goes through the
     * notification check, and the VPN starts there only when notifications are allowed, right
     * after the sticky service is started. Otherwise the permission request or the settings dialog
     * is shown and the click does nothing more. Any other label goes straight to the presenter.
     */
    public View.OnClickListener protectClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (getString(R.string.start_vpn).contentEquals(protectButton.getText())) {
                if (!hasNotificationPermissionFor(HomeFragment.this)) {
                    CompositeLogTree.INSTANCE.debug("HomeFragment", "Requesting notification permission");
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestNotificationPermission();
                    } else {
                        showPermissionDeniedDialogFor(HomeFragment.this);
                    }

                } else {
                    presenter.startStickyNotificationService();
                    CompositeLogTree.INSTANCE.debug("HomeFragment", "Notifications are enabled so starting the vpn");
                    presenter.protectionButtonClicked();
                }
            } else {
                presenter.protectionButtonClicked();
            }
        }
    };

    /**
     * Shows the co-branding row only when a partner logo file exists under filesDir, inside the
     * partner directory from ImageUrlResolver. The file is decoded again on every call.
     */
    private void updatePartnerLogo() {
        File directory = new File(getActivity().getFilesDir().getAbsolutePath() + File.separator + ImageUrlResolver.getInstance(getActivity()).getPartnerDirectory() + File.separator +
                ImageUrlResolver.PARTNER_LOGO_FILE);
        if (LoggerFacade.isLoggable("HomeFragment", Log.DEBUG)) {

            LoggerFacade.debug("HomeFragment","----------Partner path = "+directory.getAbsolutePath());
        }
        if(directory.exists()) {
            coBrandingLayout.setVisibility(View.VISIBLE);
            partnerLogo.setVisibility(View.VISIBLE);
            Bitmap myBitmap = BitmapFactory.decodeFile(directory.getAbsolutePath());
            partnerLogo.setImageBitmap(myBitmap);
        }
        else {
            coBrandingLayout.setVisibility(View.GONE);
            partnerLogo.setVisibility(View.GONE);
        }

    }
}
