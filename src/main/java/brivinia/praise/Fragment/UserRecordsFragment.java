/*
 * Shows a scrolling list of user records. onCreateView inflates the layout, gives the RecyclerView
 * a vertical LinearLayoutManager and starts UserRecordDataLoading. That task builds ten sample
 * records on a worker thread. Back on the main thread it stores them in userRecordList and only
 * then attaches a UserRecordsRVAdapter. Until the task finishes, userRecordList is null and the
 * list has no adapter.
 */
package brivinia.praise.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brivinia.praise.R;
import brivinia.praise.dto.UserRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserRecordsFragment extends Fragment {

    private RecyclerView recyclerView;

    public List<UserRecord> userRecordList;

    public List<UserRecord> getUserRecordList() {
        return userRecordList;
    }

    public void setUserRecordList(List<UserRecord> userRecordList) {
        this.userRecordList = userRecordList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_records, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_user_records);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        // Promises that the RecyclerView's own size does not change with its content, so adapter
        // updates can skip relayout of the parent.
        recyclerView.setHasFixedSize(true);

        UserRecordDataLoading userRecordDataLoading = new UserRecordDataLoading();
        userRecordDataLoading.execute(new Date());

        return view;
    }

    /**
     * Needs onCreateView to have run so recyclerView exists, and the fragment still attached so
     * getActivity() is not null. userRecordList must already be set.
     */
    private void initializeAdapter() {
        UserRecordsRVAdapter userRecordAdapter = new UserRecordsRVAdapter(userRecordList, getActivity().getApplicationContext());
        recyclerView.setAdapter(userRecordAdapter);

    }

    /**
     * doInBackground runs off the main thread and onPostExecute on it, which is why the adapter is
     * attached only in onPostExecute.
     */
    public class UserRecordDataLoading extends AsyncTask<Date, Void, List<UserRecord>> {

        @Override
        protected List<UserRecord> doInBackground(Date... dates) {
            List<UserRecord> userRecords = new ArrayList<>();

            // Each of the ten records gets distance 15.0, health index 98.0, time text "1h 30mins"
            // and the current date.
            for (int i = 0; i < 10; i++) {
                UserRecord record = new UserRecord();
                record.setDistance(15.00D);
                record.setHealthIndex(98.00);
                record.setRecordDate(new Date());
                record.setRecordTime("1h 30mins");
                userRecords.add(record);

            }
            return userRecords;
        }

        protected void onProgressUpdate() {

        }

        @Override
        protected void onPostExecute(List<UserRecord> userRecords) {
            super.onPostExecute(userRecords);
            // The list is stored first because initializeAdapter reads userRecordList when it
            // builds the adapter.
            setUserRecordList(userRecords);
            initializeAdapter();
        }
    }

}
