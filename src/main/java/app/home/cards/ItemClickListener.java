package app.home.cards;

import android.view.View;

/**
 * {@link ItemClickListener} receives clicks on items with the clicked view and its position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
