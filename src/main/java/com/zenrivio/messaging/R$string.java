/*
 * Holds the generated integer resource identifier for the app name string.
 */
package com.zenrivio.messaging;

public final class R$string {
  private R$string() {
  }

  public static int app_name = 2131886139;
}
