/*
 * Shows a country list as an AlertDialog with a custom view. Each row is filled from a
 * CountryItem, and a tapped row's position is reported to the listener. newInstance sets the list
 * and listener as fields. onCreateDialog builds the adapter, and setCountries can swap the list
 * and refresh it afterwards. The adapter reads the countries field each time it binds, so the
 * current list is always the one shown.
 */
package countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnectui.R;

import java.util.ArrayList;
import java.util.List;

import fonts.FontUtils;

/**
 * Lists the countries with their flags; a tap is passed to the listener with the row position.
 */
public class CountryPickerDialog extends DialogFragment {
    /**
     * Starts as an empty list so the adapter can count rows before any list is set.
     */
    public List<CountryItem> countries = new ArrayList<>();
    public CountryClickListener listener;
    public int scrollPosition;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Sets the list and listener directly on fields rather than through the arguments Bundle.
     */
    public static CountryPickerDialog newInstance(List<CountryItem> countries, CountryClickListener listener) {
        CountryPickerDialog dialog = new CountryPickerDialog();
        dialog.countries = countries;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Before onCreateDialog there is no adapter to notify, and the new list simply shows once the
     * dialog is built.
     */
    public void setCountries(List<CountryItem> countries) {
        this.countries = countries;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The home screen's scroll offset when the picker opens.
     */
    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the dialog view has none yet. AlertDialog sets the
        // layout when it attaches the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_country_list, null);
        RecyclerView list = view.findViewById(R.id.rvCountryList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_country_list_cell, parent, false);
                return new RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                // Reads the field at bind time, so a list passed to setCountries is what rows
                // show.
                CountryItem item = countries.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.ivCountryFlag)).setImageResource(item.getFlagResId());
                TextView name = holder.itemView.findViewById(R.id.tvCountryName);
                name.setText(item.getName());
                name.setTypeface(FontUtils.getTypeface(holder.itemView.getContext()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A dialog built without a listener simply ignores taps.
                        if (listener != null) {
                            // Uses the holder's position at tap time rather than the bound one, so
                            // the reported row stays right after the list shifts. It can be
                            // RecyclerView.NO_POSITION (-1) when no current position is available.
                            listener.onCountryClick(v, holder.getAdapterPosition());
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Counts the current field, in step with onBindViewHolder.
                return countries.size();
            }
        };
        list.setAdapter(adapter);
        // Wraps the inflated list in a plain AlertDialog with no title or buttons.
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
