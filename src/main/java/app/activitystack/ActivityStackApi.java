/*
 * Contract for starting an activity, passing through a boolean stack-side flag.
 */
package app.activitystack;

import android.content.Intent;

public interface ActivityStackApi {
  void startActivity2(Intent intent, boolean fromrightsideOfStack);
}
