/*
 * Shows a pull-to-refresh list of notices loaded from the server. onCreate turns on the refresh
 * spinner and calls getNoticeList, and a swipe calls it again. The callback passes the list to
 * setNotices and clears the spinner in onFinally. setNotices builds the adapter and layout manager
 * on the first response, and on later responses only swaps the list into the existing adapter.
 */
package com.welnonex.pushapp.ui.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnonex.pushapp.BasicActivity;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.entity.Notice;
import com.welnonex.pushapp.ui.adapter.NoticeListAdapter;
import com.welnonex.pushapp.utils.annotation.InjectView;
import com.welnonex.pushapp.utils.net.SimpleCallback;

import java.util.List;

import mo.gov.dsedj.www.R;

public class NoticeListActivity extends BasicActivity {

    @InjectView(value = R.id.broadcast_list)
    RecyclerView broadcast_list;

    @InjectView(value = R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    NoticeListAdapter noticeListAdapter = null;


    public void setNotices(List<Notice> notices) {
        // A null adapter marks the first response, so the RecyclerView is set up once and
        // refreshes reuse the same adapter.
        if (noticeListAdapter == null) {
            noticeListAdapter = new NoticeListAdapter(this, notices);
            broadcast_list.setLayoutManager(new LinearLayoutManager(this));
            broadcast_list.setAdapter(noticeListAdapter);
        } else {
            noticeListAdapter.setList(notices);
            noticeListAdapter.notifyDataSetChanged();
        }

    }

    public void getNoticeList() {
        Api.getNotice(new SimpleCallback<List<Notice>>(this) {
            @Override
            public void onSuccess(String R_Code, List<Notice> list) {
                setNotices(list);
            }

            @Override
            public void onFinally() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        //设置标题栏
        setToolbarTitle(getString(R.string.notice_title));
        swipeRefreshLayout.setOnRefreshListener(() -> getNoticeList());
        // The spinner is switched on by hand before the first request, because onFinally only ever
        // turns it off.
        swipeRefreshLayout.setRefreshing(true);
        getNoticeList();
    }
}
