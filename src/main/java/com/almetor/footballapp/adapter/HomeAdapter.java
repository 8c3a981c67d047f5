/*
 * Feeds the home screen list: a header with a sliding carousel of top news, a rotating notice view
 * and a match card, followed by one row per news item. News rows go through the base list
 * adapter's data count, creation and binding hooks. Header content arrives through setTopNews,
 * setNotices and setCompetition. While the header is enabled, each of these posts a keyed Bundle
 * payload to position 0, so that bindHeaderPayloads refreshes only that part. Top news and notices
 * are also kept in fields, which a full bindHeader reads. The header holder is built only inside
 * setOnHomeClickListener.
 */
package com.almetor.footballapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.DateFormatUtils;
import com.almetor.footballapp.utils.DateUtils;
import com.almetor.footballapp.utils.ImageLoader;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.model.BaseItemEntity;
import com.almetor.footballapp.model.CompetitionItemEntity;
import com.almetor.footballapp.model.NewsItemEntity;
import com.almetor.footballapp.model.NewsTopItemEntity;
import com.almetor.footballapp.widget.NoticeView;
import com.almetor.footballapp.widget.focusPicView.SliderLayout;
import com.almetor.footballapp.widget.focusPicView.animation.SliderAnimation;
import com.almetor.footballapp.widget.focusPicView.slider.BaseSliderItem;
import com.almetor.footballapp.widget.focusPicView.slider.TopNewsSliderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Adapter
 */
public class HomeAdapter extends BaseListAdapter {

    private Context context;

    /**
     * Receives notice and carousel clicks. The carousel click handlers read this field at click
     * time, but the header holder keeps the listener it was built with.
     */
    private OnHomeClickListener listener;

    private ArrayList<NewsItemEntity> noticeItems;

    private ArrayList<NewsItemEntity> newsItems;

    /**
     * Last list passed to setTopNews. Full header binds read it because they get no payload.
     */
    private ArrayList<NewsTopItemEntity> topNewsItems;

    private HomeHeaderViewHolder headerHolder;

    public HomeAdapter(Context context) {
        super(context);
        // The header is enabled from the start, so the set methods take the payload path instead
        // of a full refresh.
        setHeaderEnabled(true);
        this.context = context;
    }

    /**
     * A null competition leaves the card exactly as it was. When isShow equals 1 the card is
     * filled and shown. Any other value hides it with GONE, so it takes no space in the header.
     */
    private void bindCompetition(RecyclerView.ViewHolder holder, CompetitionItemEntity competition) {

        if (competition != null) {
            HomeHeaderViewHolder hholder = (HomeHeaderViewHolder) holder;
            if (competition.isShow == 1) {
                hholder.competitionItem.setVisibility(View.VISIBLE);
                hholder.competitionTitle.setText(competition.name);
                hholder.team1Name.setText(competition.team1);
                hholder.team2Name.setText(competition.team2);
                // dtime is multiplied as a long, because a value such as 2,000,000,000 times 1000
                // would overflow an int.
                hholder.competitionTime.setText(DateUtils.formatDate("MM月dd日 HH:mm", competition.dtime * 1000L));
                if (competition.score.isEmpty()) {
                    hholder.scoreText.setText("V S");
                } else {
                    hholder.scoreText.setText(competition.score);
                }
                ImageLoader.loadImageWithPlaceholder(context, competition.logo1, hholder.team1Logo, R.mipmap.default_logo, R.mipmap.default_logo);
                ImageLoader.loadImageWithPlaceholder(context, competition.logo2, hholder.team2Logo, R.mipmap.default_logo, R.mipmap.default_logo);
            } else {
                hholder.competitionItem.setVisibility(View.GONE);
            }
        }

    }

    private void bindNotices(RecyclerView.ViewHolder holder, ArrayList<NewsItemEntity> noticeItems) {
        ((HomeHeaderViewHolder) holder).noticeView.setNotices(noticeItems);
    }

    /**
     * Rebuilds the carousel only when the call comes from a payload or when the slider has no
     * slides yet. A plain full bind of a filled slider leaves its slides and cycling untouched, so
     * rebinding the header does not reset the carousel. A null or empty list hides the slider,
     * stops it and clears it.
     */
    private void bindTopNews(RecyclerView.ViewHolder holder, ArrayList<NewsTopItemEntity> topNewsItems, boolean isFromPayload) {

        HomeHeaderViewHolder hholder = (HomeHeaderViewHolder) holder;
        if (isFromPayload || hholder.focusSlider.getFocusViewCount() <= 0) {
            if (ListUtils.isEmpty(topNewsItems)) {
                hholder.focusSlider.setVisibility(View.GONE);

                hholder.focusSlider.stopAutoCycle();
                hholder.focusSlider.removeAllSliders();
            } else {
                hholder.focusSlider.setVisibility(View.VISIBLE);

                // Cycling stops and the old slides are removed before adding, so repeated updates
                // never pile up slides or leave the cycle running over a half-built set.
                hholder.focusSlider.stopAutoCycle();
                hholder.focusSlider.removeAllSliders();

                for (NewsTopItemEntity item : topNewsItems) {
                    TopNewsSliderItem sliderItem = new TopNewsSliderItem(context);
                    sliderItem.setTopItem(item);
                    // Each pass of the loop captures its own item, so a click reports the entity
                    // of the slide that was tapped.
                    sliderItem.setOnSliderClickListener(new BaseSliderItem.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderItem sliderItem) {
                            if (listener != null) {
                                listener.onTopNewsClick(item);
                            }
                        }
                    });

                    hholder.focusSlider.addSlider(sliderItem);
                }

                // only cycle when there is more than one slide
                if (topNewsItems.size() > 1) {
                    hholder.focusSlider.startAutoCycle();
                } else {
                    hholder.focusSlider.stopAutoCycle();
                }
            }
        }
    }

    @Override
    protected int getDataCount() {
        return newsItems != null ? newsItems.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.item_news_list, viewGroup, false);

        return new NewsViewHolder(view, itemClickListener);
    }

    @Override
    protected BaseItemEntity getItem(int index) {
        // Takes a data index into newsItems, while onBindItemViewHolder first converts its index
        // through getDataPosition.
        return newsItems.get(index);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        NewsViewHolder holder = (NewsViewHolder) viewHolder;
        // The index is turned into a data index with getDataPosition before the list lookup.
        NewsItemEntity item = newsItems.get(getDataPosition(index));
        holder.dateText.setText(DateFormatUtils.formatDateOnly(item.publishTime));
        holder.timeText.setText(DateFormatUtils.formatTimeOnly(item.publishTime));
        holder.titleText.setText(item.title);
        ImageLoader.loadImage(context, item.thumbImgUrl, holder.imageView);
        // The entity is tagged on the row so that click handlers can read it back from the view.
        holder.itemView.setTag(item);
    }

    /**
     * The header is inflated and registered here, so it exists only after this call. The holder
     * keeps this listener for notice clicks.
     */
    public void setOnHomeClickListener(OnHomeClickListener listener) {
        this.listener = listener;
        View v = LayoutInflater.from(context).inflate(R.layout.item_news_list_header, null);
        headerHolder = new HomeHeaderViewHolder(v, listener);
        addHeader(headerHolder);
    }

    /**
     * The competition is not kept in a field; it reaches the header only as a payload. With the
     * header enabled, a Bundle under the key that bindHeaderPayloads reads is posted to position
     * 0. Otherwise the header is switched on and the whole list is refreshed.
     */
    public void setCompetition(CompetitionItemEntity competition) {

        if (headerEnabled) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_competition_list", competition);

            notifyItemChanged(0, bundle);
        } else {
            setHeaderEnabled(true);
            notifyDataSetChanged();
        }

    }

    /**
     * Replaces the list reference and refreshes every item, the header included.
     */
    public void setNewsItems(ArrayList<NewsItemEntity> newsItems) {
        this.newsItems = newsItems;
        notifyDataSetChanged();
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int index) {
        // isFromPayload is false, so an already filled carousel is kept. Notices then come from
        // the stored field.
        bindTopNews(holder, topNewsItems, false);
        bindNotices(holder, noticeItems);
    }

    /**
     * Notices are kept in a field as well as sent, so a full header bind (which drops pending
     * payloads) still shows them.
     */
    public void setNotices(ArrayList<NewsItemEntity> noticeItems) {
        this.noticeItems = noticeItems;

        if (headerEnabled) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_notice_list", noticeItems);

            notifyItemChanged(0, bundle);
        } else {
            setHeaderEnabled(true);
            notifyDataSetChanged();
        }

    }

    @Override
    protected void bindHeaderPayloads(RecyclerView.ViewHolder holder, int index, List payloads) {
        // Payloads merged into one pass are applied in order. A null bundle falls back to a full
        // bindHeader.
        Bundle bundle = (Bundle) payloads.get(0);
        if (bundle != null) {
            // Each key present refreshes one part of the header. The three loading keys are
            // accepted and do nothing here.
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "key_notice_list": {
                        bindNotices(holder, bundle.<NewsItemEntity>getParcelableArrayList(key));
                        break;
                    }
                    case "key_news_top": {

                        bindTopNews(holder, bundle.<NewsTopItemEntity>getParcelableArrayList(key), true);
                        break;
                    }

                    case "key_competition_list": {
                        bindCompetition(holder, (CompetitionItemEntity) bundle.getSerializable(key));
                        break;
                    }

                    case "key_competition_loading":
                        break;
                    case "key_news_top_loading":
                        break;
                    case "key_notice_list_loading":
                        break;

                }
            }
        } else {
            bindHeader(holder, index);
        }
        // Handles the rest of the payloads by recursing on the remaining sublist, one Bundle per
        // call. For example, [notices, top news] binds notices now and top news in the nested
        // call.
        if (payloads.size() > 1) {
            bindHeaderPayloads(holder, index, payloads.subList(1, payloads.size()));
        }
    }

    public void setTopNews(ArrayList<NewsTopItemEntity> topNewsItems) {
        // Stored first so that a later full bindHeader shows the same list the payload carries.
        this.topNewsItems = topNewsItems;
        if (headerEnabled) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_news_top", topNewsItems);

            notifyItemChanged(0, bundle);
        } else {
            setHeaderEnabled(true);
            notifyDataSetChanged();
        }

    }

    /**
     * Callbacks for header clicks. onNoticeClick receives whatever notice the notice view shows at
     * the moment of the click.
     */
    public interface OnHomeClickListener {

        void onNoticeClick(NewsItemEntity item);

        void onTopNewsClick(NewsTopItemEntity item);

    }

    /**
     * Row holder shared with the other news list adapter. The whole row is the click target, and a
     * click reports the adapter position rather than a data index.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private BaseListAdapter.OnItemClickListener listener;

        public View itemView;

        public TextView dateText;

        public TextView timeText;

        public TextView titleText;

        public ImageView imageView;

        public NewsViewHolder(View itemView, BaseListAdapter.OnItemClickListener listener) {
            super(itemView);

            this.itemView = itemView;

            this.listener = listener;

            dateText = (TextView) itemView.findViewById(R.id.news_article_date_tv);

            timeText = (TextView) itemView.findViewById(R.id.news_article_time_tv);

            titleText = (TextView) itemView.findViewById(R.id.news_article_title_tv);

            imageView = (ImageView) itemView.findViewById(R.id.news_article_img);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            UiEventCollector.callOnClick(view);
            int pos = getAdapterPosition();

            // NO_POSITION means the holder is no longer tied to an item, for example during a
            // removal, so such clicks are dropped.
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(itemView, pos);
            }
        }

    }

    /**
     * Looks up every header view once and configures the carousel's transformer, centred
     * indicator, animation and duration at construction. Later binds then only change content.
     */
    public static class HomeHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnHomeClickListener listener;

        View headerView;

        SliderLayout focusSlider;

        NoticeView noticeView;

        View competitionItem;

        ImageView team1Logo;

        ImageView team2Logo;

        TextView competitionTitle;

        TextView team1Name;

        TextView team2Name;

        TextView competitionTime;

        TextView scoreText;

        public HomeHeaderViewHolder(View itemView, OnHomeClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.headerView = itemView;

            focusSlider = (SliderLayout) itemView.findViewById(R.id.news_list_header_focus);

            focusSlider.setPresetTransformer(SliderLayout.SliderTransformer.Default);
            focusSlider.setPresetIndicator(SliderLayout.IndicatorPosition.Center_Bottom);
            focusSlider.setCustomAnimation(new SliderAnimation());
            focusSlider.setDuration(5000L);

            noticeView = (NoticeView) itemView.findViewById(R.id.news_list_header_notice_tv);

            // Only the notice view gets this holder as its click listener, which is why onClick
            // handles just that one id.
            noticeView.setOnClickListener(this);

            bindViews();

        }

        private void bindViews() {

            competitionItem = headerView.findViewById(R.id.news_list_competition_item);
            competitionTitle = (TextView) headerView.findViewById(R.id.tv_item_competition_title);
            competitionTime = (TextView) headerView.findViewById(R.id.tv_item_competition_time);
            team1Logo = (ImageView) headerView.findViewById(R.id.iv_item_competition_team_icon1);
            team1Name = (TextView) headerView.findViewById(R.id.tv_item_competition_team_name1);
            team2Name = (TextView) headerView.findViewById(R.id.tv_item_competition_team_name2);
            team2Logo = (ImageView) headerView.findViewById(R.id.iv_item_competition_team_icon2);
            scoreText = (TextView) headerView.findViewById(R.id.iv_item_competition_score);

        }

        @Override
        public void onClick(View view) {
            UiEventCollector.callOnClick(view);
            switch (view.getId()) {
                case R.id.news_list_header_notice_tv: {
                    // Passes on the notice currently shown, so the callback matches what was on
                    // screen when tapped.
                    NewsItemEntity entity = noticeView.getCurrentItem();
                    if (listener != null) {
                        listener.onNoticeClick(entity);
                    }
                    break;
                }
            }
        }
    }
}
