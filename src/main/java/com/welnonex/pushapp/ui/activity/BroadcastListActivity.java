/*
 * Shows a pull-to-refresh list of broadcasts fetched from the API; tapping an item with a URL
 * opens it in the web activity. When started with the "First" extra set to true, it shows a
 * five-second countdown and then opens MainActivity. Any touch, or the activity stopping, cancels
 * that countdown. Back navigation in that mode also leads to MainActivity.
 */
package com.welnonex.pushapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnonex.pushapp.PermissionActivity;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.entity.Broadcast;
import com.welnonex.pushapp.ui.adapter.BroadcastListAdapter;
import com.welnonex.pushapp.utils.annotation.InjectView;
import com.welnonex.pushapp.utils.net.SimpleCallback;
import com.welnonex.pushapp.utils.sp.SPUtils;

import java.util.List;

import mo.gov.dsedj.www.R;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BroadcastListActivity extends PermissionActivity {
    @InjectView(R.id.broadcast_list)
    RecyclerView broadcast_list;
    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.numberText)
    TextView numberText;
    BroadcastListAdapter broadcastListAdapter = null;
    CountDownTimer countDownTimer = null;
    /**
     * Starts true, but onCreate immediately replaces it with the "First" extra. Once it becomes
     * false, the countdown cannot resume in this instance.
     */
    boolean autoClose = true;

    /**
     * The first call creates the adapter and layout manager. Later calls reuse the adapter with
     * the new list and redraw everything.
     */
    public void setBroadcastList(List<Broadcast> list) {
        if(broadcastListAdapter == null) {
            broadcastListAdapter = new BroadcastListAdapter(BroadcastListActivity.this, list, v -> {
                    Broadcast broadcast = (Broadcast)v.getTag();
                    // Items with a blank URL ignore taps.
                    if(StringUtils.isNotBlank(broadcast.url)) {
                        web_url = broadcast.url;
                        openCordovaWeb();
                    }
                });
            broadcast_list.setLayoutManager(new LinearLayoutManager(this));
            broadcast_list.setAdapter(broadcastListAdapter);
        } else {
            broadcastListAdapter.setList(list);
            broadcastListAdapter.notifyDataSetChanged();
        }
    }

    public void getBroadcastList() {
        Api.getBroadcastList(new SimpleCallback<List<Broadcast>>(this) {
            @Override
            public void onSuccess(String msg, List<Broadcast> data) {
                setBroadcastList(data);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinally() {
                // Also runs on failure, so the spinner stops even when no data arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch, including swipes, before the event is passed on. Any interaction
        // therefore stops the automatic jump to MainActivity.
        cancelAutoClose();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The flag makes repeated calls harmless. onTick and onFinish also check it, in case a
     * callback is already queued when the timer is cancelled.
     */
    public void cancelAutoClose() {
        if (autoClose) {
            autoClose = false;
            numberText.setVisibility(View.GONE);
            if(countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the timer from starting MainActivity after the user has left this screen.
        cancelAutoClose();
    }

    @Override
    public void onBackPressed() {
        // In "First" mode, back starts MainActivity and finishes this activity instead of doing
        // the default back behaviour.
        if(getIntent().getBooleanExtra("First", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_list);

        setToolbarTitle(getString(R.string.broadcast_title));

        autoClose = getIntent().getBooleanExtra("First", false);

        numberText.setVisibility(View.GONE);
        if(autoClose) {
            numberText.setVisibility(View.VISIBLE);
            // The toolbar back button in this mode does the same as onBackPressed.
            setBack(R.mipmap.back_3x, v -> {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            });

            // count down from 5 seconds, then go to the main screen
            numberText.setText("5");
            // Runs for 5000 ms and ticks every 1000 ms. Each tick subtracts one from the number
            // currently displayed rather than using millisUntilFinished, so "5" becomes "4", then
            // "3", and so on. Text that fails to parse falls back to 0 and shows -1.
            countDownTimer = new CountDownTimer(5 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if(autoClose) {
                        int i = NumberUtils.toInt(numberText.getText().toString(), 0);
                        numberText.setText((i - 1) + "");
                    }
                }

                @Override
                public void onFinish() {
                    if(autoClose) {
                        Intent intent = new Intent(BroadcastListActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            };
            countDownTimer.start();
        }

        swipeRefreshLayout.setOnRefreshListener(() -> getBroadcastList());

        // setRefreshing(true) does not trigger the refresh listener, so the first load is started
        // explicitly on the next line.
        swipeRefreshLayout.setRefreshing(true);
        getBroadcastList();
        // Stores false under "PUSH_NOW" whenever this screen is created.
        SPUtils.newInstance().save("PUSH_NOW", false);
    }
}
