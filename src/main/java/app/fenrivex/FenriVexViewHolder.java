/*
 * Holds a tracker row's name and attempts TextViews, found once by id from the row layout, and
 * sets their text and fonts when FenriVexAdapter binds the row. The attempts font is always
 * applied in bold, while the name font keeps the typeface's own style.
 */
package app.fenrivex;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnectui.R;

public class FenriVexViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView attemptsView;

    public FenriVexViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tvBlockedFenriVexName);
        attemptsView = itemView.findViewById(R.id.tvBlockedAttempts);
    }

    public void setNameTypeface(Typeface typeface) {
        nameView.setTypeface(typeface);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setAttempts(String attempts) {
        attemptsView.setText(attempts);
    }

    public void setAttemptsTypeface(Typeface typeface) {
        attemptsView.setTypeface(typeface, Typeface.BOLD);
    }
}
