/*
 * Supplies a RecyclerView with exactly one row: a cover view inflated from a light or dark layout
 * and resized to a given height.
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

public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.ViewHolder> {

    private List<Integer> appList;
    private Context context;
    private int height;
    private Boolean lightFlag;

    public CoverAdapter(Context context, int height, Boolean lightFlag){
        this.context = context;
        appList = new ArrayList<Integer>();
        // One entry means one row, since getItemCount returns the list size.
        appList.add(1);
        this.height = height;
        this.lightFlag = lightFlag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        // lightFlag is a Boolean unboxed here, so a null value throws NullPointerException when
        // the row is created.
        if(lightFlag) {
            rowView = LayoutInflater.from(context).inflate(R.layout.cover, parent, false);
        }else{
            rowView = LayoutInflater.from(context).inflate(R.layout.cover_dark, parent, false);
        }
        Utils.changeScale(rowView, height, -1);

        ViewHolder vh = new ViewHolder(rowView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public ViewHolder(View view){
            super(view);
        }

        /**
         * Nothing to bind: the row's content comes wholly from the inflated layout.
         */
        public void onBind(int position){
        }
    }
}
