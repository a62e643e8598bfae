package brivinia.praise.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import brivinia.praise.R;

import java.util.ArrayList;

/**
 * Adapter to collect search history
 */

public class HistoryAdapter extends ArrayAdapter<String> {
    private final Context context;
    private ArrayList<String> values;

    /**
     * Construction method
     *
     * @param context Context
     * @param values  Search history
     */
    public HistoryAdapter(Context context, ArrayList<String> values) {
        // The resource id is -1 because getView inflates its own row layout.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.history_row, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        textView.setText(values.get(position));
        return rowView;
    }

    @Override
    public int getCount() {
        // The rows come from values, which updateList may replace.
        return values.size();
    }

    /**
     * Update list
     *
     * @param newList New search history
     */
    public void updateList(ArrayList<String> newList) {
        values = newList;
        notifyDataSetChanged();
    }
}
