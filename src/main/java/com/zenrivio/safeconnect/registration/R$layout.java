/*
 * Holds a single layout resource id as a static int field.
 */
package com.zenrivio.safeconnect.registration;

public final class R$layout {
	public static int activation_web_page = 2131492892;

	private R$layout() {}
}
