/*
 * Feeds a banner with one image page per BannerBean. Each holder wraps an ImageView built in code
 * that fills the page and crops its image to fit, and binding loads the bean's icon into it with
 * Glide. The bound bean is stored as the view's tag and the shared click listener is attached, so
 * one listener handles every page by reading the tag.
 */
package com.welnonex.pushapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welnonex.pushapp.entity.BannerBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * Banner pages: one full-size image per BannerBean. The view's tag is the bean, so the click
 * listener can read it.
 */
public class BannerAdapterExt extends BannerAdapter<BannerBean, BannerAdapterExt.Holder> {
    private final Context context;
    private final View.OnClickListener listener;

    public BannerAdapterExt(Context context, List<BannerBean> datas, View.OnClickListener listener) {
        super(datas);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Holder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(imageView);
    }

    @Override
    public void onBindView(Holder holder, BannerBean data, int position, int size) {
        Glide.with(context).load(data.icon).into(holder.imageView);
        // The tag is set again on every bind because a recycled holder may now show a different
        // bean.
        holder.imageView.setTag(data);
        holder.imageView.setOnClickListener(listener);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public Holder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
