/*
 * Shows one cover cell: appList holds a single entry, so getItemCount is 1 and onCreateViewHolder
 * inflates map_forecast_cover once, passing height and the two paddings to
 * Utils.changeScaleAndPadding. ViewHolder.onBind does nothing, so the cell is not changed after
 * creation.
 */
package brivinia.praise.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brivinia.praise.R;

import java.util.ArrayList;
import java.util.List;

public class MapCoverAdapter extends RecyclerView.Adapter<MapCoverAdapter.ViewHolder> {

    private Context context;
    private List<Integer> appList;

    private int height;
    private int paddingLeft, paddingTop;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(int position) {

        }
    }

    public MapCoverAdapter(Context c, int h, int p_l, int p_t) {
        context = c;
        appList = new ArrayList<>();
        // Only the list size of 1 matters; the stored value is never read.
        appList.add(1);

        height = h;
        paddingLeft = p_l;
        paddingTop = p_t;
    }


    @Override
    public MapCoverAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.map_forecast_cover, parent, false);

        Utils.changeScaleAndPadding(view,
                height, -1,
                paddingLeft, 20, paddingTop, 0);

        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MapCoverAdapter.ViewHolder holder, int position) {

        holder.onBind(position);

    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

}
