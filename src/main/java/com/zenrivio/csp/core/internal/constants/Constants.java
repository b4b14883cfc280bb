/*
 * Holds the core module's SDK API name and version string as static fields; the private
 * constructor throws, so no instance can be created.
 */
package com.zenrivio.csp.core.internal.constants;

/**Constants class for core module
 *
 */
public class Constants {
	public static String SDK_API_NAME = "CORE_MODULE";
	public static String SDK_VERSION_NAME = "3.1.372.0";
	private Constants() {
		throw new AssertionError("Constants class cannot be instantiated");
	}
}
