/*
 * Drawable resource ids held as static int fields; the private constructor blocks instantiation.
 */
package com.zenrivio.safeconnect.registration;

public final class R$drawable {
	public static int ic_checkmark_success = 2131230910;
	public static int ic_warning = 2131231050;

	private R$drawable() {}
}
