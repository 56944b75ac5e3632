/*
 * Shows one title per Notice in rows inflated from item_notice_list, taking the text from
 * getfitTitle on each bind. setList replaces the list reference without notifying the adapter, so
 * the caller has to do that for the change to appear.
 */
package com.welnonex.pushapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.pushapp.entity.Notice;

import java.util.List;

import mo.gov.dsedj.www.R;

/**
 * Notice titles in the current language.
 */
public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.Holder> {
    private final Context context;
    private List<Notice> list;

    public NoticeListAdapter(Context context, List<Notice> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<Notice> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_notice_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Rows get no click listener or tag; only the title view is bound.
        holder.title.setText(list.get(position).getfitTitle());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called against it.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
