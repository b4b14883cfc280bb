/*
 * Holds the views of one Wi-Fi security log row, looked up once when the holder is created so that
 * binding can set text, images and visibility directly; the three text views get the app's
 * typeface.
 */
package app.tornevex;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnectui.R;

import fonts.FontUtils;

public class WifiSecurityLogViewHolder extends RecyclerView.ViewHolder {

    public TextView endTimeView;
    public TextView wifiNameView;
    public TextView wifiTypeView;
    public ImageView statusNodeView;
    public ImageView networkTypeView;
    public ImageView questionMarkView;

    public Context context;

    public WifiSecurityLogViewHolder(View itemView, Context context) {
        super(itemView);
        // Must be assigned before bindViews, because the typeface lookup there reads this field.
        this.context = context;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {

        // findViewById returns null if the inflated layout lacks this id, and the setTypeface call
        // right after would then throw.
        endTimeView = itemView.findViewById(R.id.tvEndTime);
        endTimeView.setTypeface(FontUtils.getTypeface(context));
        wifiNameView = itemView.findViewById(R.id.tvWifiName);
        wifiNameView.setTypeface(FontUtils.getTypeface(context));

        statusNodeView = itemView.findViewById(R.id.ivStatusNode);
        networkTypeView = itemView.findViewById(R.id.ivNetworkType);
        questionMarkView = itemView.findViewById(R.id.ivQuestionMark);

        wifiTypeView = itemView.findViewById(R.id.tvWifiType);
        wifiTypeView.setTypeface(FontUtils.getTypeface(context));
    }
}
