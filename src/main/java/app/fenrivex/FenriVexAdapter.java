/*
 * Shows one RecyclerView row per blocked tracker entry, with the entry's URL and its count as
 * text, both in the typeface from FontUtils. The constructor keeps a reference to the caller's
 * list instead of copying it. Binding and getItemCount therefore read whatever that list currently
 * holds, and after changing it the caller must notify the adapter.
 */
package app.fenrivex;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.LoggerFacade;

import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexUrlData;
import com.zenrivio.safeconnectui.R;

import java.util.ArrayList;

import fonts.FontUtils;

public class FenriVexAdapter extends RecyclerView.Adapter<FenriVexViewHolder> {

    public Context context;
    public ArrayList<FenriVexUrlData> trackerUrls = new ArrayList<>();

    public FenriVexAdapter(Context context, ArrayList<FenriVexUrlData> data) {
        this.context = context;
        this.trackerUrls = data;

        if(LoggerFacade.isLoggable("FenriVexAdapter", Log.DEBUG))
            LoggerFacade.debug("FenriVexAdapter", "data size: " + trackerUrls.size());
    }

    @Override
    public FenriVexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ad_trackers_blocked_cell, parent, false);
        return new FenriVexViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FenriVexViewHolder holder, int position) {
        // Row data comes from the holder's adapter position, not from the position argument.
        holder.setName(trackerUrls.get(holder.getAdapterPosition()).getUrl());
        holder.setNameTypeface(FontUtils.getTypeface(context));
        holder.setAttempts(trackerUrls.get(holder.getAdapterPosition()).getCount().toString());
        holder.setAttemptsTypeface(FontUtils.getTypeface(context));
    }

    @Override
    public int getItemCount() {
        return trackerUrls.size();
    }


}
