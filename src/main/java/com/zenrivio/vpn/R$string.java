/*
 * Holds string resource IDs as non-final static ints, so they are read at runtime.
 */
package com.zenrivio.vpn;

public final class R$string {
   private R$string() {}

    public static int app_name = 2131886139;
    public static int vpn_process_name = 2131886644;
    public static int vpn_provider_authorities = 2131886645;
}
