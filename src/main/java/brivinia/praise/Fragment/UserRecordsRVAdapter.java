/*
 * Turns a list of UserRecord objects into cards in a RecyclerView. onCreateViewHolder inflates one
 * card layout per row. UserViewHolder looks up the card and health-index views once, so
 * onBindViewHolder only writes the record's health index as text. The list is kept as passed and
 * must not be null.
 */
package brivinia.praise.Fragment;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brivinia.praise.R;
import brivinia.praise.dto.UserRecord;

import java.util.List;

public class UserRecordsRVAdapter extends RecyclerView.Adapter<UserRecordsRVAdapter.UserViewHolder> {

    public List<UserRecord> userRecordList;
    public Context context;

    UserRecordsRVAdapter(List<UserRecord> userRecords, Context context) {
        this.userRecordList = userRecords;
        this.context = context;
    }

    @Override
    public UserRecordsRVAdapter.UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_prasise_user_record, viewGroup, false);
        UserViewHolder holder = new UserViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {

        // Only the health index is shown. The other record fields are not bound.
        holder.recordHealthIndex.setText(String.valueOf(userRecordList.get(position).getHealthIndex()));

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Called before any binding, so a null list fails here with a NullPointerException.
        return userRecordList.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView recordHealthIndex;

        /**
         * Caches the view lookups so rebinding a recycled row does not search the layout again.
         */
        UserViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.praise_cv_user_record);
            recordHealthIndex = (TextView) itemView.findViewById(R.id.praise_tv_user_health_index);
        }
    }
}
