/*
 * Receives a tap on an app row, with the tapped view and its adapter position.
 */
package apps;

import android.view.View;

public interface AppItemClickListener {
    void onItemClick(View v, int position);
}
