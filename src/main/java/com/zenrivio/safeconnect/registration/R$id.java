/*
 * View resource ids kept as static int fields and looked up by name from code.
 */
package com.zenrivio.safeconnect.registration;

public final class R$id {
	public static int activateWebview = 2131296329;
	public static int blank_view = 2131296361;
	public static int id_btn_help_viewer_close = 2131296561;
	public static int incPrimaryToolBar = 2131296571;

	private R$id() {}
}
