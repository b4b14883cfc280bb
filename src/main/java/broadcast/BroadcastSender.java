/*
 * One-method contract that BroadcastManagerDelegate both implements and forwards to.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;

public interface BroadcastSender {

    void sendBroadcast2(String type, Intent intent, boolean checkNetworkReady, BroadcastReceiver receiver);
}
