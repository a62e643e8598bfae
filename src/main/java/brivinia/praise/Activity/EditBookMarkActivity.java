/*
 * Lets the user rename a saved bookmark, pick its alert threshold on a snapping vertical list and
 * switch its notification on or off, then saves the change to the locally stored bookmark list and
 * tells the server. The intent supplies the bookmark's coordinates, name, list position, threshold
 * and notification state, while the Firebase instance token arrives asynchronously in deviceId and
 * goes out with every request. On Done the local list is saved first, then the old and new
 * notification states choose one of three POST calls, or none when notifications stay off. Delete
 * removes the entry locally and always sends the delete call. A successful call, a plain close and
 * the Back button all leave the screen by injecting a back key press from a background thread; a
 * failed call shows an error dialog at most once per visible period.
 */
package brivinia.praise.Activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import brivinia.praise.R;
import brivinia.praise.util.Bookmark;
import brivinia.praise.util.ThresholdAdapter;
import brivinia.praise.util.Utils;
import brivinia.praise.util.libraryModificaiton.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditBookMarkActivity extends AppCompatActivity {

    private EditText streetNameView;
    private TextView longitudeView, latitudeView;
    private TextView done, delete;
    private Button back;
    private double longitude, latitude;
    private RecyclerView thresholdRecyclerView;
    private ThresholdAdapter thresholdAdapter;
    private SwitchCompat notifiedSwitch;
    //file name
    private String BookmarkFile = "bookmark_file";

    //threshold setting
    private final CustomLinearLayoutManager thresholdLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    //bookmark setting
    private String streetName;
    /**
     * position indexes the list returned by Utils.getBookmark and is used by both Done and Delete;
     * it defaults to -1 when the extra is absent. threshold holds the picker's value and changes
     * only when the list comes to rest.
     */
    private int position, threshold;
    /**
     * Current switch state. Only the switch listener changes it, and nothing is saved until Done.
     */
    private Boolean notified;
    private String deviceId;
    /**
     * State at the moment the screen opened, read from the same extra as notified and never
     * changed, so Done can compare old against new to pick the server call.
     */
    private Boolean originalNotified;

    //alert dialog
    private Boolean alertFlag = false;
    /**
     * Error text for the dialog, reloaded on each failed request.
     */
    String Content;
    /**
     * Built once in onCreate and reused for every error dialog.
     */
    private AlertDialog.Builder normalDialog;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token arrives asynchronously, so deviceId stays null until onSuccess runs; each
        // request's getParams reads whatever deviceId holds when Volley builds the body.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this,  new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        deviceId = instanceIdResult.getToken();
                    }
                });
        setContentView(R.layout.activity_edit_book_mark);

        //初始化 alert dialog
        normalDialog = new AlertDialog.Builder(this);

        streetNameView = findViewById(R.id.edit_name);
        longitudeView = findViewById(R.id.bookmark_longitude);
        latitudeView = findViewById(R.id.bookmark_latitude);
        done = findViewById(R.id.edit);
        back = findViewById(R.id.back);
        delete = findViewById(R.id.delete);
        thresholdRecyclerView = findViewById(R.id.threshold);
        notifiedSwitch = findViewById(R.id.notification_switch);

        Intent intent = getIntent();
        // Missing coordinates default to -1 and would be displayed and sent as they are.
        longitude = intent.getDoubleExtra("BOOKMARKLONGITUDE", -1);
        latitude = intent.getDoubleExtra("BOOKMARKLATITUDE", -1);
        streetName = intent.getStringExtra("STREETNAME");
        position = intent.getIntExtra("POSITION", -1);
        // Read before setThresholdRecyclerView, which uses it to place the picker's starting
        // position.
        threshold = intent.getIntExtra("THRESHOLD", -1);
        notified = intent.getBooleanExtra("NOTIFIED", false);
        originalNotified = intent.getBooleanExtra("NOTIFIED", false);
        // The switch is checked before its listener is attached further down, so this does not run
        // the listener; notified is already true here.
        if (notified) {
            notifiedSwitch.setChecked(true);
        }
        setThresholdRecyclerView();

        streetNameView.setText(streetName);
        // Both coordinates are rounded to 7 decimals, the same rounding the requests use, so the
        // shown and the sent values match.
        longitudeView.setText(getResources().getString(R.string.longitude) + ": " + String.valueOf(Utils.roundMath(longitude, 7)));
        latitudeView.setText(getResources().getString(R.string.latitude) + ": " + String.valueOf(Utils.roundMath(latitude, 7)));
        // Only the notifications-on case is made scrollable here; with notifications off, the idle
        // handler and the switch listener keep the picker locked.
        if (notified) {

            //setting list can scroll
            thresholdLayoutManager.setScrollEnabled(true);

        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(EditBookMarkActivity.this);
                // Disabled at once so a second tap cannot save and send twice; the add and update
                // error listeners turn it back on.
                done.setEnabled(false);
                // The saved list is read fresh. Name, threshold and flag are written locally
                // before any network call, so the local change stays even if the request fails.
                ArrayList<Bookmark> bookmarkList = Utils.getBookmark(EditBookMarkActivity.this);
                bookmarkList.get(position).setStreetName(streetNameView.getText().toString());
                bookmarkList.get(position).setThreshold(threshold);
                bookmarkList.get(position).setNotified(notified);
                Utils.saveBookmark(EditBookMarkActivity.this, bookmarkList);


                // Old and new flags: yes then yes updates, no then yes adds, yes then no deletes,
                // and no then no closes without a server call.
                if (originalNotified && notified) {
                    // Notified from yes -> yes
                    //http /updateBookmark
                    modifyBookmark();
                }
                else {
                    if (!originalNotified && notified) {
                        // Notified from no -> yes
                        //http /addBookmark
                        addBookmark();
                    } else {
                        if (originalNotified && !notified) {
                            // Notified from yes -> no
                            //http /deleteBookmark
                            deleteBookmark();
                        } else {
                            Log.e("done_test","test");
                            // sendKeyDownUpSync waits until the key is handled and cannot run on
                            // the main thread, so it runs on a new thread; the back press then
                            // closes this activity.
                            new Thread() {
                                public void run() {
                                    try {
                                        Instrumentation inst = new Instrumentation();
                                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("done_test",e.toString());
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(EditBookMarkActivity.this);
                // One back key only, however often the button is tapped.
                view.setEnabled(false);
                new Thread() {
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(EditBookMarkActivity.this);
                // The entry is removed and saved before the request, so a failed request still
                // leaves it removed locally; Done then stays disabled as well.
                delete.setEnabled(false);
                ArrayList<Bookmark> bookmarkList = Utils.getBookmark(EditBookMarkActivity.this);
                // Removing shifts every later entry down by one index.
                bookmarkList.remove(position);
                Utils.saveBookmark(EditBookMarkActivity.this, bookmarkList);

                //Notified from yes -> no
                //http /deleteBookmark
                deleteBookmark();
            }
        });

        // Toggling changes only notified in memory and whether the picker may scroll; the change
        // is kept only when Done is tapped.
        notifiedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Log.e("notified","true");
                    thresholdLayoutManager.setScrollEnabled(true);
                    notified = true;
                }
                else {
                    Log.e("notified","false");
                    thresholdLayoutManager.setScrollEnabled(false);
                    notified = false;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Visible again, so the next failed request may show a dialog.
        alertFlag = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, failed requests show no dialog.
        alertFlag = true;
    }

    private void setThresholdRecyclerView() {
        thresholdRecyclerView.setLayoutManager(thresholdLayoutManager);
        thresholdAdapter = new ThresholdAdapter(EditBookMarkActivity.this);
        thresholdRecyclerView.setAdapter(thresholdAdapter);

        // The snap helper settles the nearest item in the centre when scrolling ends, and that
        // centred item sets the threshold.
        SnapHelper snapHelperCenter = new LinearSnapHelper();
        snapHelperCenter.attachToRecyclerView(thresholdRecyclerView);

        Log.e("done_test","threshold "+threshold);
        // With threshold 5 the list jumps to position 4, then smooth-scrolls toward position 6.
        thresholdRecyclerView.scrollToPosition(threshold - 1);
        thresholdLayoutManager.smoothScrollToPosition(thresholdRecyclerView,null,threshold+1);
        thresholdRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Asks the snap helper for the centred child once the list comes to rest.
                    View centerView = snapHelperCenter.findSnapView(thresholdLayoutManager);

                    if (centerView != null) {
                        int pos = thresholdLayoutManager.getPosition(centerView);
                        //如果居中了，设置threshold
                        if (pos == 0) {
                            threshold = 1;
                        }
                        else {
                            if (pos == 11) {
                                threshold = 10;
                            }
                            else {
                                threshold = pos;
                            }
                        }
                    }

                    //unenable scrolling
                    if (!notified) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                thresholdLayoutManager.setScrollEnabled(false);
                            }
                        }, 100);
                    }

                }

            }
        });
    }

    /**
     * Sends only the rounded coordinates, the device id and the device type, with no name or
     * threshold.
     */
    private void deleteBookmark() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example:5075/deleteBookmark",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // On success the screen closes by the same injected back key used
                        // elsewhere.
                        new Thread() {
                            public void run() {
                                try {
                                    Instrumentation inst = new Instrumentation();
                                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("bookmark", "error " + error.toString());
                        Content = getResources().getString(R.string.connection_error);
                        // The first failure while visible shows the dialog; setting the flag stops
                        // further dialogs until onStart clears it again.
                        if (!alertFlag) {
                            Utils.showNormalDialog(Content,normalDialog,"Error");
                        }
                        alertFlag = true;
                        // Done may send a switched-off notification again. After Delete the
                        // bookmark is already gone from the saved list, so no button comes back.
                        done.setEnabled(delete.isEnabled());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cur_lat",String.valueOf(Utils.roundMath(latitude,7)));
                params.put("cur_lon",String.valueOf(Utils.roundMath(longitude,7)));
                params.put("device_id",deviceId);
                params.put("device_type","1");
                return params;
            }
        };
        RequestQueue requestQueue = Utils.getRequestQueue(EditBookMarkActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Same body as the delete call plus the threshold and the name, sent to the update endpoint.
     */
    private void modifyBookmark() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example:5075/updateBookmark",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        new Thread() {
                            public void run() {
                                try {
                                    Instrumentation inst = new Instrumentation();
                                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("bookmark", "error " + error.toString());
                        Content = getResources().getString(R.string.connection_error);
                        if (!alertFlag) {
                            Utils.showNormalDialog(Content,normalDialog,"Error");
                        }
                        alertFlag = true;
                        // Done may send the request again.
                        done.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cur_lat",String.valueOf(Utils.roundMath(latitude,7)));
                params.put("cur_lon",String.valueOf(Utils.roundMath(longitude,7)));
                params.put("device_id",deviceId);
                params.put("device_type","1");
                params.put("threshold",String.valueOf(threshold));
                // The name comes from the edit field at send time, the same text Done has just
                // saved.
                params.put("name",streetNameView.getText().toString());
                return params;
            }
        };
        RequestQueue requestQueue = Utils.getRequestQueue(EditBookMarkActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the same fields as the update call, to the add endpoint, and is used when
     * notifications go from off to on.
     */
    public void addBookmark() {
        //http for addBookmark
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example:5075/addBookmark",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        new Thread() {
                            public void run() {
                                try {
                                    Instrumentation inst = new Instrumentation();
                                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("bookmark", "error " + error.toString());
                        Content = getResources().getString(R.string.connection_error);
                        if (!alertFlag) {
                            Utils.showNormalDialog(Content,normalDialog,"Error");
                        }
                        alertFlag = true;
                        // Done may send the request again.
                        done.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cur_lat",String.valueOf(Utils.roundMath(latitude,7)));
                params.put("cur_lon",String.valueOf(Utils.roundMath(longitude,7)));
                params.put("device_id",deviceId);
                params.put("device_type","1");
                params.put("threshold",String.valueOf(threshold));
                params.put("name",streetNameView.getText().toString());
                return params;
            }
        };
        RequestQueue requestQueue = Utils.getRequestQueue(EditBookMarkActivity.this);
        requestQueue.add(stringRequest);
    }

}
