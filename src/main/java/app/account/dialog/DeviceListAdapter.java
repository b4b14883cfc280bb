/*
 * Binds a caller-owned list of DeviceItem to RecyclerView rows and reads that list live at every
 * bind, so the caller must notify the adapter after changing it. Each bind sets the name in the
 * app font, shows or hides the current-device label, chooses an icon from the platform text and
 * attaches a click listener.
 */
package app.account.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnectui.R;

import java.util.List;

import fonts.FontUtils;
import listeners.DeviceActionListener;

/**
 * Rows of the account's devices: platform icon, name, "Current" on this device; a tap goes to the
 * listener with the row's position.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    private final Context context;
    private final List<DeviceItem> devices;
    private final DeviceActionListener listener;

    public DeviceListAdapter(Context context, List<DeviceItem> devices, DeviceActionListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_device_details_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceItem device = devices.get(position);
        holder.name.setText(device.getDisplayName());
        holder.name.setTypeface(FontUtils.getTypeface(context));
        holder.current.setVisibility(device.isCurrentDevice() ? View.VISIBLE : View.GONE);
        // A null platform is treated as empty, and lowercasing makes the matching below
        // case-insensitive.
        String platform = device.getPlatform() == null ? "" : device.getPlatform().toLowerCase();
        // 'windows' is checked first, then 'mac' or 'chrome' gives the laptop icon, and anything
        // else, including an empty platform, gets the phone icon. For example, 'Windows 10' gives
        // the PC icon, 'MacOS' the laptop and 'Android' the phone.
        holder.type.setImageResource(platform.contains("windows") ? R.drawable.ic_device_pc
                : platform.contains("mac") || platform.contains("chrome") ? R.drawable.ic_device_laptop : R.drawable.ic_device_phone);
        // The position is read when the row is tapped, not when it is bound, so it follows moves.
        // It can be NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onDeviceItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Caches the three views, looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView current;
        final ImageView type;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvDeviceName);
            current = view.findViewById(R.id.tvCurrentDevice);
            type = view.findViewById(R.id.ivDeviceType);
        }
    }
}
