package brivinia.praise.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brivinia.praise.R;

/**
 * Adapter for the notification threshold list. Rows 1 to 10 show their own number; rows 0 and 11
 * are empty, so that 1 and 10 can also be snapped to the centre.
 */
public class ThresholdAdapter extends RecyclerView.Adapter<ThresholdAdapter.ViewHolder> {

    private Context context;

    public ThresholdAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.threshold_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.number.setText(position > 0 && position < 11 ? String.valueOf(position) : "");
    }

    @Override
    public int getItemCount() {
        return 12;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView number;

        public ViewHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView;
        }
    }
}
