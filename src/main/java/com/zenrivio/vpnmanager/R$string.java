package com.zenrivio.vpnmanager;

public final class R$string {
   private R$string() {}

   /**
    * Not final, so the IDs are read at runtime. app_name holds the same ID as in
    * com.zenrivio.vpn.R$string.
    */
   public static int app_name = 2131886139;
   public static int vpn_dropdown_default = 2131886641;
}
