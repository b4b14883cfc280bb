/*
 * Binds a caller-owned list of AppItem to rows, looking each app up by package name in the bypass
 * map to decide whether its switch can be used. The switch is an ImageView whose selected state
 * mirrors the item's checked flag. The adapter never changes that flag, so the click listener must
 * update the item and notify the adapter. The click listener is attached once per holder, when the
 * holder is created, not at each bind.
 */
package apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnect.framework.bypassvpn.BypassApp;
import com.zenrivio.safeconnectui.R;

import java.util.HashMap;
import java.util.List;

import fonts.FontUtils;

/**
 * Lists the apps with their protect switch; an app whose bypass entry disables the VPN shows a
 * disabled switch. Taps go to the click listener with the row's adapter position.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

    private final Context context;
    private final List<AppItem> items;
    private final HashMap<String, BypassApp> bypassApps;
    private final AppItemClickListener listener;

    public AppsAdapter(Context context, List<AppItem> items, HashMap<String, BypassApp> bypassApps, AppItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.bypassApps = bypassApps;
        this.listener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_protection_app_item_cell, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppItem item = items.get(position);
        // A missing entry means the app has no bypass rule, so its switch stays enabled.
        BypassApp bypassApp = bypassApps.get(item.getPackageName());
        holder.nameView.setText(item.getAppName());
        holder.nameView.setTypeface(FontUtils.getTypeface(context));
        holder.iconView.setImageDrawable(item.getAppIcon());
        // Disabled only when the app has a bypass entry that asks to disable the VPN.
        holder.switchView.setEnabled(bypassApp == null || !bypassApp.shouldDisableVPN());
        // Selected mirrors checked even when the switch is disabled.
        holder.switchView.setSelected(item.isChecked());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A non-static inner class, so each holder can reach the adapter's listener.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final ImageView switchView;
        final TextView nameView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivAppIcon);
            switchView = itemView.findViewById(R.id.ivAppProtectSwitch);
            nameView = itemView.findViewById(R.id.tvAppName);
            // The position is read when the row is tapped, so it stays correct after moves. It is
            // NO_POSITION (-1) while a removal is pending.
            itemView.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
        }
    }
}
