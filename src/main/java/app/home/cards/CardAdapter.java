/*
 * Binds a list of HomeCard entries to card rows in a RecyclerView. onCreateViewHolder inflates
 * each row and hands its CardViewHolder the single listener given to the constructor.
 * onBindViewHolder copies a card's icon, title, content and fonts into the holder and shows or
 * hides its button. For the first row only, and only when the user is not premium, it also fills
 * the data text and bar from the card's dataUsed.
 */
package app.home.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnectui.R;

import java.util.ArrayList;
import java.util.List;

import app.network.DeviceUtils2;
import fonts.FontUtils;
import util.StickyNotificationUtils;

public class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {

    public Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which is kept by reference.
     */
    public List<HomeCard> cards = new ArrayList<>();
    public ItemClickListener listener;

    public CardAdapter(Context context, List<HomeCard> cards, ItemClickListener listener){
        this.context = context;
        this.cards = cards;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        HomeCard card = cards.get(position);
        holder.setIcon(context.getResources().getDrawable(card.getIconId()));
        holder.setTitle(card.getTitle());
        holder.setTitleTypeface(FontUtils.getTypeface(context));
        holder.setContent(card.getContent());
        holder.setContentTypeface(FontUtils.getTypeface(context));
        String buttonText = card.getButtonText();
        // An empty string hides the button with GONE, so it takes no space in the row.
        if (!buttonText.isEmpty()) {
            holder.setButtonText(buttonText);
            // A recycled holder may have hidden the button for an earlier card.
            holder.button.setVisibility(View.VISIBLE);
            holder.setButtonTypeface(FontUtils.getTypeface(context));
        } else {
            holder.hideButton();
        }
        // Both branches set visibility because a recycled holder may still show the meter it was
        // given at position 0.
        if (position == 0 && !StickyNotificationUtils.isPremium(context)) {
            holder.setDataLeftTextVisibility(View.VISIBLE);
            holder.setDataLeftBarVisibility(View.VISIBLE);
            holder.setDataLeftTypeface(FontUtils.getTypeface(context));
            // The long cast drops any fraction, so 99.9 is formatted as 99. The bar set next uses
            // the unrounded value: dataUsed 100 gives (250 - 100) * 100 / 250 = 60, and the
            // default 250.0 gives 0.
            holder.setDataLeftText(context.getString(R.string.data_left, StickyNotificationUtils.formatDataSize((long) card.getDataUsed(),
                    !DeviceUtils2.isRtlLocale(),
                    context)));
            // progress in percent of the 250.0 allowance
            holder.setDataLeftProgress((int) ((250.0 - card.getDataUsed()) * 100.0 / 250.0));
        } else {
            holder.setDataLeftTextVisibility(View.GONE);
            holder.setDataLeftBarVisibility(View.GONE);
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself, while
        // passing parent still lets the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_cards_item_cell, parent, false);
        return new CardViewHolder(view, listener);
    }
}
