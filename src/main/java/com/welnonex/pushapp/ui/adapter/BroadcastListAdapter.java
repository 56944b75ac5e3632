/*
 * Binds a list of Broadcast records to rows inflated from item_broadcast_list, with one shared
 * click listener for every row and button. Each bind resets the views it touches, showing or
 * hiding the image and the button, because holders are recycled between broadcasts. setList only
 * swaps the list reference and does not notify the adapter.
 */
package com.welnonex.pushapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welnonex.pushapp.entity.Broadcast;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import mo.gov.dsedj.www.R;

/**
 * Broadcast rows: date, alert, then the image and the button when the broadcast has them. The row
 * and its button carry the broadcast as tag and call the listener when tapped.
 */
public class BroadcastListAdapter extends RecyclerView.Adapter<BroadcastListAdapter.Holder> {
    private final Context context;
    private List<Broadcast> list;
    private final View.OnClickListener listener;

    public BroadcastListAdapter(Context context, List<Broadcast> list, View.OnClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public void setList(List<Broadcast> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_broadcast_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A null list reports zero items, so this is only reached with a list that holds this
        // position.
        Broadcast broadcast = list.get(position);
        holder.date.setText(broadcast.date);
        holder.alert.setText(broadcast.alert);

        // isNotBlank treats null, empty and whitespace-only values as no image.
        if (StringUtils.isNotBlank(broadcast.image)) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(broadcast.image).into(holder.image);
        } else {
            // A recycled row may still have a load running for its previous image.
            Glide.with(context).clear(holder.image);
            holder.image.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(broadcast.button)) {
            holder.button.setText(broadcast.button);
            holder.button.setVisibility(View.VISIBLE);
        } else {
            // The old text stays on the hidden button, and the next visible bind replaces it.
            holder.button.setVisibility(View.GONE);
        }

        // Row and button carry the same tag, so the listener gets the broadcast from either one
        // and can tell them apart by the view it receives.
        holder.itemView.setTag(broadcast);
        holder.itemView.setOnClickListener(listener);
        holder.button.setTag(broadcast);
        holder.button.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView alert;
        final ImageView image;
        final TextView button;

        Holder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            alert = itemView.findViewById(R.id.alert);
            image = itemView.findViewById(R.id.image);
            button = itemView.findViewById(R.id.button);
        }
    }
}
