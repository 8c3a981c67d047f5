/*
 * A slider page for one top-news item: createView inflates the page layout, then fills its title
 * and image from the item passed to setTopItem.
 */
package com.almetor.footballapp.widget.focusPicView.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.model.NewsTopItemEntity;
import com.almetor.footballapp.utils.ImageLoader;

/**
 * 头条焦点图的一页：图片，底部压一行标题
 */
public class TopNewsSliderItem extends BaseSliderItem {

    private NewsTopItemEntity topItem;

    public TopNewsSliderItem(Context context) {
        super(context);
    }

    /**
     * Call before the first getView: the base class caches the view, and a later call does not
     * rebuild the page.
     */
    public void setTopItem(NewsTopItemEntity topItem) {
        this.topItem = topItem;
    }

    @Override
    protected View createView() {
        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_top_news_slider, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.slider_item_img);
        TextView titleView = (TextView) view.findViewById(R.id.slider_item_title);
        // With no item set, the page keeps the layout's default title and image.
        if (topItem != null) {
            titleView.setText(topItem.title);
            ImageLoader.loadImage(context, topItem.img, imageView);
        }
        return view;
    }
}
