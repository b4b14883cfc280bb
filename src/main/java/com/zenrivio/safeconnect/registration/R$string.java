/*
 * String resource ids kept as static int fields, one per resource name, for Android resource
 * lookups of popup, toast and title text. The fields are not final, so they are not compile-time
 * constants and callers read the current value rather than an inlined copy.
 */
package com.zenrivio.safeconnect.registration;

public final class R$string {
	public static int app_name = 2131886139;
	public static int my_account_title = 2131886431;
	public static int popup_activation_cancel = 2131886481;
	public static int popup_activation_error_timeout = 2131886482;
	public static int popup_activation_loading = 2131886483;
	public static int popup_activation_signed_out = 2131886484;
	public static int popup_activation_successful = 2131886485;
	public static int popup_continue_action = 2131886488;
	public static int popup_device_already_removed = 2131886490;
	public static int popup_device_removed = 2131886491;
	public static int popup_no_internet_general_text = 2131886497;
	public static int popup_ok_text = 2131886500;
	public static int popup_slow_connection = 2131886507;
	public static int popup_use_wifi = 2131886508;
	public static int popup_use_wifi_action = 2131886509;
	public static int toast_troubleshooting_started = 2131886602;
	public static int toast_troubleshooting_stopped = 2131886603;

	/**
	 * The private constructor leaves the class usable only through its static fields.
	 */
	private R$string() {}
}
