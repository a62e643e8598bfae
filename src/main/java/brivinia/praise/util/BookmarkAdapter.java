/*
 * Shows Bookmark street names in bookmark_row rows and opens AirDetailActivity for a tapped row.
 * The list is held by reference and read both when a row is bound and when it is clicked. Because
 * of that, updateList changes what every later bind and tap sees at once.
 */
package brivinia.praise.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brivinia.praise.Activity.AirDetailActivity;
import brivinia.praise.R;

import java.util.ArrayList;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder>{
    private ArrayList<Bookmark> values;
    private final Context context;

    /**
     * Replaces the reference rather than copying it, then redraws all rows, since no per-item
     * change is known.
     */
    public void updateList(ArrayList<Bookmark> values){
        this.values = values;
        notifyDataSetChanged();
    }

    public BookmarkAdapter(Context context, ArrayList<Bookmark> values){
        this.context = context;
        this.values = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.bookmark_row, parent, false);
        ViewHolder vh = new ViewHolder(rowView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{
        TextView textView;

        public ViewHolder(View view){
            super(view);
            textView = (TextView) view.findViewById(R.id.label);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time, not bind time, so the index follows rows that moved
                    // after binding.
                    int position = getAdapterPosition();
                    Intent i = new Intent();
                    // The bookmark's own coordinates go under LONGITUDE and LATITUDE, with
                    // BOOKMARK set true.
                    i.putExtra("LONGITUDE", values.get(position).getLongitude());
                    i.putExtra("LATITUDE", values.get(position).getLatitude());
                    i.putExtra("BOOKMARK", true);
                    i.setClass(context, AirDetailActivity.class);
                    context.startActivity(i);
                }
            });
        }
        public void onBind(int position){
            textView.setText(values.get(position).getStreetName());
        }
    }
}
