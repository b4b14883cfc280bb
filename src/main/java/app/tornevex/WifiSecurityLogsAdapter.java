/*
 * Binds the Wi-Fi security log to a RecyclerView drawn as a vertical timeline. Each row shows a
 * time, the network name and type, and a status node. The node's drawable depends on the row's
 * protection state, the state of the row above it, and whether the row is the top, the bottom or a
 * middle row. A row's state is disconnected when not connected; otherwise protected takes
 * precedence over trusted, and trusted over unprotected. onBindViewHolder works out these values,
 * setNodeImage picks the node drawable, and bindNetworkDetails fills in the name, label and icons.
 */
package app.tornevex;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.torneVex.WifiSecurityNodeType;

import java.util.ArrayList;

import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import util.NetworkConnectivityManager;
import util.StickyNotificationUtils;

public class WifiSecurityLogsAdapter extends RecyclerView.Adapter<WifiSecurityLogViewHolder> {

    public Context context;
    public ArrayList<WifiSecurityLogItem> items = new ArrayList<>();
    /**
     * Cached by getItemCount and read in onBindViewHolder to recognise the bottom row, so binding
     * relies on getItemCount having run since the list last changed.
     */
    public int itemCount = 0;
    public View.OnClickListener clickListener;

    public WifiSecurityLogsAdapter(Context context, ArrayList<WifiSecurityLogItem> items, View.OnClickListener listener) {
        this.context = context;
        // The list is held by reference, so changes made through the caller's reference appear
        // here once the adapter is notified.
        this.items = items;
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {

        itemCount = items.size();
        if (LoggerFacade.isLoggable(WifiSecurityLogsAdapter.class.getSimpleName(), Log.DEBUG))
            LoggerFacade.debug(WifiSecurityLogsAdapter.class.getSimpleName(), "getItemCount() data size: " + itemCount);
        return itemCount;
    }

    @Override
    public void onBindViewHolder(WifiSecurityLogViewHolder holder, int position) {
        WifiSecurityLogItem wifiSecurityLogsItem = items.get(position);
        if (LoggerFacade.isLoggable(WifiSecurityLogsAdapter.class.getSimpleName(), Log.DEBUG))
            LoggerFacade.debug(WifiSecurityLogsAdapter.class.getSimpleName(), "onBindViewHolder() wifiSecurityLogsItem: " + wifiSecurityLogsItem.toString());

        boolean is24Hour = DeviceUtils2.is24HourFormat(this.context);
        // The format is chosen from the device's 24-hour setting each time a row is bound.
        String format12Hour = "hh:mm aa";
        String format24Hour = "HH:mm";
        // The newest entry is still open; older entries end where the next one started
        if (position == 0) {
            holder.endTimeView.setText(StickyNotificationUtils.formatDate(System.currentTimeMillis(), is24Hour ? format24Hour : format12Hour));
        } else {
            holder.endTimeView.setText(StickyNotificationUtils.formatDate(items.get(position - 1).getStartTime(), is24Hour ? format24Hour : format12Hour));
        }

        // For example, connected and trusted but not protected gives TRUSTED; not connected gives
        // DISCONNECTED whatever the other flags say.
        WifiSecurityNodeType currentNodeType = wifiSecurityLogsItem.isConnected() ?
                (wifiSecurityLogsItem.isProtected() ? WifiSecurityNodeType.NODE_PROTECTION_TYPE_PROTECTED :
                        wifiSecurityLogsItem.isTrusted()?WifiSecurityNodeType.NODE_PROTECTION_TYPE_TRUSTED:WifiSecurityNodeType.NODE_PROTECTION_TYPE_UNPROTECTED) :
                WifiSecurityNodeType.NODE_PROTECTION_TYPE_DISCONNECTED;

        // The top row has no row above it, so it keeps this default.
        WifiSecurityNodeType previousNodeType = WifiSecurityNodeType.NODE_PROTECTION_TYPE_DISCONNECTED;

        if (position != 0)
        {
            previousNodeType = items.get(position-1).isConnected() ?
                    (items.get(position-1).isProtected() ? WifiSecurityNodeType.NODE_PROTECTION_TYPE_PROTECTED :
                            items.get(position-1).isTrusted() ? WifiSecurityNodeType.NODE_PROTECTION_TYPE_TRUSTED : WifiSecurityNodeType.NODE_PROTECTION_TYPE_UNPROTECTED) :
                    WifiSecurityNodeType.NODE_PROTECTION_TYPE_DISCONNECTED;
        }

        // The bottom row never shows network details, even when connected, and neither does any
        // disconnected row. The else branch hides the details and bindNetworkDetails shows them
        // again, which matters because holders are reused across rows.
        if (currentNodeType != WifiSecurityNodeType.NODE_PROTECTION_TYPE_DISCONNECTED && position != itemCount - 1)
        {
            // Prefers the trusted-network name and falls back to the SSID stored with the entry
            // when that is null or empty.
            String ssid = NetworkConnectivityManager.getTrustedNetworkName(context,wifiSecurityLogsItem.getSsidName());
            if (StickyNotificationUtils.isNullOrEmpty(ssid))
            {
                ssid = wifiSecurityLogsItem.getSsidName();
            }

            int apiVersion = Build.VERSION.SDK_INT;

            holder.wifiNameView.setText(ssid);
            if (position == 0)
            {
                // The question mark appears only on the top row, when the name contains "unknown
                // ssid" and the device runs Android Q (API level 29) or later.
                if (ssid.contains("unknown ssid") && apiVersion >= Build.VERSION_CODES.Q)
                {
                    holder.questionMarkView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.questionMarkView.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.questionMarkView.setVisibility(View.GONE);
            }

            // Attached on every bind; while the view is GONE it cannot be clicked.
            holder.questionMarkView.setOnClickListener(clickListener);

            bindNetworkDetails(holder,currentNodeType,wifiSecurityLogsItem.isTrusted());
        }
        else
        {
            holder.wifiNameView.setVisibility(View.GONE);
            holder.networkTypeView.setVisibility(View.GONE);
            holder.wifiTypeView.setVisibility(View.GONE);
            holder.questionMarkView.setVisibility(View.GONE);
            // Resetting visibility here keeps a reused holder from still showing the details of
            // the row it showed before.
            holder.statusNodeView.setImageResource(R.drawable.node_ellipse);
        }

        // The bottom row gets an end node. A row below a connected row gets a connector from that
        // row's state. Any other row, including the top row and rows below a disconnected row,
        // gets a start node. For example, an unprotected row below a protected one gets
        // node_protected_to_unprotected.
        if (position == itemCount - 1)
        {
            setNodeImage(holder,currentNodeType,previousNodeType, WifiSecurityNodeType.NODE_TYPE_HALF_END);
        }
        else
        {
            if ((position != 0 && items.get(position - 1).isConnected()))
            {
                setNodeImage(holder,currentNodeType,previousNodeType, WifiSecurityNodeType.NODE_TYPE_HALF);
            }
            else
            {
                setNodeImage(holder,currentNodeType,previousNodeType, WifiSecurityNodeType.NODE_TYPE_HALF_START);
            }

        }
    }

    @Override
    public WifiSecurityLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's params are resolved against it.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_wifi_security_log_cell, parent, false);
        return new WifiSecurityLogViewHolder(itemLayoutView, parent.getContext());
    }

    /**
     * The current state picks a group of drawables, nodeType picks start, end or connector, and
     * for a connector the previous state picks the transition. A combination with no case, such as
     * a connector after a disconnected row, leaves the image unchanged. onBindViewHolder only
     * requests a connector when the row above is connected, so the previous state is never
     * disconnected there.
     */
    public final void setNodeImage(WifiSecurityLogViewHolder holder, WifiSecurityNodeType currentNodeType, WifiSecurityNodeType previousNodeType, WifiSecurityNodeType nodeType)
    {
        switch (currentNodeType)
        {
            // A disconnected row is drawn as a plain ellipse, or as a connector ending in one.
            case NODE_PROTECTION_TYPE_DISCONNECTED:
                switch (nodeType)
                {
                    case NODE_TYPE_HALF_START:holder.statusNodeView.setImageResource(R.drawable.node_ellipse);
                        break;
                    case NODE_TYPE_HALF_END:holder.statusNodeView.setImageResource(R.drawable.node_ellipse_end);
                        break;
                    case NODE_TYPE_HALF:
                        switch (previousNodeType)
                        {
                            case NODE_PROTECTION_TYPE_PROTECTED:holder.statusNodeView.setImageResource(R.drawable.node_protected_to_ellipse);
                                break;
                            case NODE_PROTECTION_TYPE_TRUSTED:holder.statusNodeView.setImageResource(R.drawable.node_trusted_to_ellipse);
                                break;
                            case NODE_PROTECTION_TYPE_UNPROTECTED:holder.statusNodeView.setImageResource(R.drawable.node_unprotected_to_ellipse);
                                break;
                        }
                        break;
                }
                break;
            case NODE_PROTECTION_TYPE_PROTECTED:
                switch (nodeType)
                {
                    case NODE_TYPE_HALF_START:holder.statusNodeView.setImageResource(R.drawable.node_protected_start);
                        break;
                    case NODE_TYPE_HALF_END:holder.statusNodeView.setImageResource(R.drawable.node_protected_end);
                        break;
                    case NODE_TYPE_HALF:
                        switch (previousNodeType)
                        {
                            case NODE_PROTECTION_TYPE_PROTECTED:holder.statusNodeView.setImageResource(R.drawable.node_protected_to_protected);
                                break;
                            case NODE_PROTECTION_TYPE_TRUSTED:holder.statusNodeView.setImageResource(R.drawable.node_trusted_to_protected);
                                break;
                            case NODE_PROTECTION_TYPE_UNPROTECTED:holder.statusNodeView.setImageResource(R.drawable.node_unprotected_to_protected);
                                break;
                        }
                        break;
                }
                break;
            case NODE_PROTECTION_TYPE_TRUSTED:
                switch (nodeType)
                {
                    case NODE_TYPE_HALF_START:holder.statusNodeView.setImageResource(R.drawable.node_trusted_start);
                        break;
                    case NODE_TYPE_HALF_END:holder.statusNodeView.setImageResource(R.drawable.node_trusted_end);
                        break;
                    case NODE_TYPE_HALF:
                        switch (previousNodeType)
                        {
                            case NODE_PROTECTION_TYPE_PROTECTED:holder.statusNodeView.setImageResource(R.drawable.node_protected_to_trusted);
                                break;
                            case NODE_PROTECTION_TYPE_TRUSTED:holder.statusNodeView.setImageResource(R.drawable.node_trusted_to_trusted);
                                break;
                            case NODE_PROTECTION_TYPE_UNPROTECTED:holder.statusNodeView.setImageResource(R.drawable.node_unprotected_to_trusted);
                                break;
                        }
                        break;
                }
                break;
            case NODE_PROTECTION_TYPE_UNPROTECTED:
                switch (nodeType)
                {
                    case NODE_TYPE_HALF_START:holder.statusNodeView.setImageResource(R.drawable.node_unprotected_start);
                        break;
                    case NODE_TYPE_HALF_END:holder.statusNodeView.setImageResource(R.drawable.node_unprotected_end);
                        break;
                    case NODE_TYPE_HALF:
                        switch (previousNodeType)
                        {
                            case NODE_PROTECTION_TYPE_PROTECTED:holder.statusNodeView.setImageResource(R.drawable.node_protected_to_unprotected);
                                break;
                            case NODE_PROTECTION_TYPE_TRUSTED:holder.statusNodeView.setImageResource(R.drawable.node_trusted_to_unprotected);
                                break;
                            case NODE_PROTECTION_TYPE_UNPROTECTED:holder.statusNodeView.setImageResource(R.drawable.node_unprotected_to_unprotected);
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Makes the detail views visible again, then sets the trusted marker and the state-specific
     * icon and label. The trusted marker is independent of nodeType, so a protected row on a
     * trusted network shows the protected label with the trusted icon.
     */
    public final void bindNetworkDetails(WifiSecurityLogViewHolder holder, WifiSecurityNodeType nodeType,boolean isTrusted)
    {
        holder.wifiNameView.setVisibility(View.VISIBLE);
        holder.networkTypeView.setVisibility(View.VISIBLE);
        holder.wifiTypeView.setVisibility(View.VISIBLE);

        if (isTrusted)
        {
            holder.wifiTypeView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_network_trusted,0);
        }
        else
        {
            // Cleared explicitly so that a reused holder does not keep a previous row's trusted
            // icon.
            holder.wifiTypeView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        switch (nodeType)
        {
            // onBindViewHolder never calls this for a disconnected row, so this case leaves the
            // icon and label as they were.
            case NODE_PROTECTION_TYPE_DISCONNECTED:break;
            case NODE_PROTECTION_TYPE_PROTECTED:
            {
                holder.networkTypeView.setImageResource(R.drawable.ic_network_protected);
                holder.wifiTypeView.setText(R.string.protected_network);
            }break;
            case NODE_PROTECTION_TYPE_TRUSTED:
            {
                // Trusted rows share the unprotected network icon; only the label text tells them
                // apart.
                holder.networkTypeView.setImageResource(R.drawable.ic_network_unprotected);
                holder.wifiTypeView.setText(R.string.trusted_network);
            }
            break;
            case NODE_PROTECTION_TYPE_UNPROTECTED:
            {
                holder.networkTypeView.setImageResource(R.drawable.ic_network_unprotected);
                holder.wifiTypeView.setText(R.string.unprotected_network);
            }break;
        }
    }
}
