/*
 * Binds drawer rows from a list of DrawerItem, with position 0 drawn from the header layout and
 * every other position from the item layout. The header reads login state, email and premium
 * status at bind time, so it only shows changes after a rebind. Other rows get an icon, a name,
 * and padding that widens at group edges. A tap reports the row's current adapter position to the
 * listener.
 */
package drawer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import java.util.List;

import drawerlisteners.DrawerItemListener;
import fonts.FontUtils;
import util.StickyNotificationUtils;

/**
 * Drawer rows. Row 0 (my account) is the header: the signed-in email or the item name, and the
 * account type; the others show icon and name. A tap reports the row's position.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {
    public final Context context;
    public final List<DrawerItem> items;
    public final DrawerItemListener listener;

    public DrawerAdapter(Context context, List<DrawerItem> items, DrawerItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There are two view types, 0 for the header and 1 for all other rows, and
        // onCreateViewHolder picks the layout from them.
        return position == 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.layout_drawer_menu_item_header : R.layout.layout_drawer_menu_item_activity_main;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        DrawerItem item = items.get(position);
        View v = holder.itemView;
        if (position == 0) {
            PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
            TextView name = v.findViewById(R.id.tvEmailOrMyAccount);
            // Falls back to the item's own name when the user is signed out or the stored email is
            // empty.
            name.setText(store.isUserLoggedIn() && !TextUtils.isEmpty(store.getUserEmail()) ? store.getUserEmail() : item.name);
            name.setTypeface(FontUtils.getBoldFont(context));
            // Exactly one of the free and premium labels is shown.
            boolean premium = StickyNotificationUtils.isPremium(context);
            v.findViewById(R.id.tvAccountTypeFree).setVisibility(premium ? View.GONE : View.VISIBLE);
            v.findViewById(R.id.tvAccountTypePremium).setVisibility(premium ? View.VISIBLE : View.GONE);
        } else {
            ((ImageView) v.findViewById(R.id.ivDrawerMenuItemIcon)).setImageResource(item.iconResId);
            TextView name = v.findViewById(R.id.tvDrawerMenuItemName);
            name.setText(item.name);
            name.setTypeface(FontUtils.getTypeface(context));
            float dp = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels, truncating. At density 2.0, pad is 24 px and space is 16 px,
            // so a group-start row gets 40 px of top padding and 24 px at the bottom.
            int pad = (int) (12 * dp), space = (int) (8 * dp);
            // Padding is set on every bind because a recycled view may still carry padding from a
            // row with different group flags.
            v.setPadding(pad, pad + (item.groupStart ? space : 0), pad, pad + (item.groupEnd ? space : 0));
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at tap time rather than the bound one, so it follows later
                // moves. It can be RecyclerView.NO_POSITION while the row is being removed.
                listener.onDrawerItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
