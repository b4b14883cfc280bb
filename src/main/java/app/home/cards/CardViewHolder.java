/*
 * Holds the views of one card row, looked up once by id in the constructor, and exposes the
 * setters the adapter calls on every bind. The button is the only view wired for clicks; a tap is
 * forwarded to the shared ItemClickListener with the row's current adapter position. The data text
 * and bar start hidden, so they appear only after a bind makes them visible.
 */
package app.home.cards;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnectui.R;

public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView title;
    public TextView content;
    public TextView button;
    public TextView dataLeftText;
    public ProgressBar dataLeftBar;
    public ImageView icon;
    public ItemClickListener listener;

    public CardViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.icon = (ImageView) itemView.findViewById(R.id.ivCardIcon);
        this.title = (TextView) itemView.findViewById(R.id.tvCardTitleText);
        this.content = (TextView) itemView.findViewById(R.id.tvCardContentText);
        this.button = (TextView) itemView.findViewById(R.id.btnHomeCardPrimary);
        this.dataLeftText = (TextView) itemView.findViewById(R.id.tv_dataLeft);
        this.dataLeftBar = (ProgressBar) itemView.findViewById(R.id.pBar_dataLeft);
        this.listener = listener;
        // The holder is its own click handler, and onClick checks for the button, so another view
        // registered here would not reach the listener unless that check changes.
        button.setOnClickListener(this);
        dataLeftBar.setVisibility(View.GONE);
        dataLeftText.setVisibility(View.GONE);

    }

    public void setContent(String content) {
        // Content is parsed as HTML, so markup in card text is rendered as styling rather than
        // shown literally.
        this.content.setText(Html.fromHtml(content));
    }

    public void setContentTypeface(Typeface typeface) {
        this.content.setTypeface(typeface);
    }

    public void setIcon(Drawable icon) {
        // The drawable is set as the background, so it stretches to the view's bounds and the
        // ImageView's scale type does not apply to it.
        this.icon.setBackground(icon);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitleTypeface(Typeface typeface) {
        this.title.setTypeface(typeface, Typeface.BOLD);
    }

    public void setDataLeftProgress(int progress) {
        // Progress is read against the bar's max, which defaults to 100 for a ProgressBar and so
        // matches the percentage the adapter passes.
        dataLeftBar.setProgress(progress);
    }

    public void setDataLeftBarVisibility(int visibility) {
        dataLeftBar.setVisibility(visibility);
    }

    public void setDataLeftText(String text) {
        dataLeftText.setText(text);
    }

    public void setDataLeftTypeface(Typeface typeface) {
        dataLeftText.setTypeface(typeface, Typeface.BOLD);
    }

    public void setDataLeftTextVisibility(int visibility) {
        dataLeftText.setVisibility(visibility);
    }

    public void hideButton() {
        button.setVisibility(View.GONE);
    }

    public void setButtonText(String text) {
        this.button.setText(text);
    }

    public void setButtonTypeface(Typeface typeface) {
        this.button.setTypeface(typeface, Typeface.BOLD);
    }

    @Override
    public void onClick(View view) {
        if(view == button){
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item's removal is
            // pending, so the listener can receive -1.
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
