/*
 * Lists news entries on the base list adapter and reuses the home adapter's row holder and row
 * layout, so rows look and respond to clicks as on the home screen. Setting a new list refreshes
 * the whole view, and a null list counts as zero rows.
 */
package com.almetor.footballapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.DateFormatUtils;
import com.almetor.footballapp.utils.ImageLoader;
import com.almetor.footballapp.model.NewsItemEntity;

import java.util.ArrayList;

/**
 * 新闻列表适配器
 */
public class NewsListAdapter extends BaseListAdapter {

    private Context context;

    private ArrayList<NewsItemEntity> newsItems;

    public NewsListAdapter(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected int getDataCount() {
        return newsItems != null ? newsItems.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.item_news_list, viewGroup, false);

        return new HomeAdapter.NewsViewHolder(view, itemClickListener);
    }

    @Override
    public NewsItemEntity getItem(int index) {
        // Public and typed as NewsItemEntity, so callers get the entity without a cast. It takes a
        // data index, not an adapter position.
        return newsItems.get(index);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        HomeAdapter.NewsViewHolder holder = (HomeAdapter.NewsViewHolder) viewHolder;
        // Converted with getDataPosition, because the list is indexed by data position.
        NewsItemEntity item = newsItems.get(getDataPosition(index));
        holder.dateText.setText(DateFormatUtils.formatDateOnly(item.publishTime));
        holder.timeText.setText(DateFormatUtils.formatTimeOnly(item.publishTime));
        holder.titleText.setText(item.title);
        ImageLoader.loadImage(context, item.thumbImgUrl, holder.imageView);
        // Tagged so a click handler can read the entity from the row view.
        holder.itemView.setTag(item);
    }

    public void setNewsItems(ArrayList<NewsItemEntity> newsItems) {
        this.newsItems = newsItems;

        notifyDataSetChanged();
    }
}
