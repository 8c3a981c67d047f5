/*
 * Binds ticket stages into a RecyclerView list built on BaseListAdapter, with the footer turned
 * off. On every bind, the current time is compared with the item's startTime and endTime to pick
 * one of three states: running, not yet started, or ended. The state decides the background,
 * whether the buy button is visible, the date line and the text colors. The user's score, read
 * from UserManager when setTickets is called, is compared with each item's limit to enable or
 * disable the buy button. Clicks go through TicketViewHolder to an OnTicketClickListener, which
 * each holder captures when it is created.
 */
package com.almetor.footballapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.DateUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.model.BaseItemEntity;
import com.almetor.footballapp.model.TicketItemEntity;
import com.almetor.footballapp.model.UserInfoEntity;

import java.util.List;

public class TicketAdapter extends BaseListAdapter {

    /**
     * The date line joins the two dates with dash and adds the state text after separator, in the
     * form "yyyy.MM.dd-MM.dd | state text" when both dates fall in the same year.
     */
    private final String separator = " | ";//分隔符
    private final String dash="-";
    /**
     * These are constant ints, so they can serve as case labels in the switches of bindStageDate
     * and bindStageText.
     */
    private final int stateUnStart = 0;//尚未开始
    private final int stateStarted = 1;//已经开始
    private final int stateEnded = 2;//已经结束

    private List<TicketItemEntity> tickets;
    private String startText;
    private Context context;
    private OnTicketClickListener listener;
    /**
     * Stays 0 until setTickets finds a user, and keeps its previous value when a later call finds
     * none.
     */
    private int score;

    public TicketAdapter(Context context) {
        super(context);
        this.context = context;
        setFooterEnabled(false);
        startText = context.getString(R.string.ticket_start);
    }

    @Override
    protected int getDataCount() {
        return tickets == null ? 0 :tickets.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The listener is handed over when the holder is created, so a listener set afterwards
        // does not reach holders that already exist.
        return new TicketViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ticket_layout, parent,false),listener);
    }

    @Override
    protected BaseItemEntity getItem(int position) {
        return tickets.get(position);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
        TicketItemEntity item = tickets.get(position);
        // Tags the row with its entity so that a receiver of onBuyClick, which gets itemView, can
        // read the ticket through getTag.
        ticketViewHolder.itemView.setTag(item);

        // The boundaries make every time fall into exactly one branch. With startTime 1000 and
        // endTime 2000, a current time of 1000 means not started, 1500 means running and 2000
        // means ended.
        long currentTime = System.currentTimeMillis();
        if(currentTime > item.startTime && currentTime < item.endTime){
            //进行中
            ticketViewHolder.itemView.setBackgroundResource(R.drawable.ticket_start_background);
            ticketViewHolder.buyBtn.setVisibility(View.VISIBLE);
            updateBuyButton(position,ticketViewHolder.buyBtn,item);
            bindStageDate(ticketViewHolder.stateTv, stateStarted, item);
            bindStageText(ticketViewHolder.stageNameTv,ticketViewHolder.stageTitleTv,stateStarted,item);

        }else if(currentTime <= item.startTime){
            //未开始
            ticketViewHolder.itemView.setBackgroundResource(R.drawable.ticket_un_start_background);
            ticketViewHolder.buyBtn.setVisibility(View.VISIBLE);
            setBuyButtonState(position,ticketViewHolder.buyBtn,false);
            bindStageDate(ticketViewHolder.stateTv, stateUnStart, item);
            bindStageText(ticketViewHolder.stageNameTv,ticketViewHolder.stageTitleTv,stateUnStart,item);

        }else if(currentTime >= item.endTime){
            //已结束
            ticketViewHolder.itemView.setBackgroundResource(R.drawable.ticket_end_background);
            // INVISIBLE hides the button but keeps its layout space, so ended rows stay aligned
            // with the others.
            ticketViewHolder.buyBtn.setVisibility(View.INVISIBLE);
            bindStageDate(ticketViewHolder.stateTv, stateEnded, item);
            bindStageText(ticketViewHolder.stageNameTv,ticketViewHolder.stageTitleTv,stateEnded,item);
        }

    }

    /**
     * Enabled exactly when canAfford holds. For example, score 100 and limit 80 give an enabled
     * button with the buy text. A limit of 0 with a non-negative score gives an enabled button
     * with the end-item text. Score 50 and limit 80 give a disabled button with the score-limit
     * text.
     */
    private void updateBuyButton(int position, TextView view, TicketItemEntity item){

        if(canAfford(item)){
            //积分足以兑换
            view.setTextColor(context.getResources().getColor(R.color.ticket_buy_enable));
            view.setEnabled(true);
            if(item.limit == 0){
                 view.setText(context.getString(R.string.ticket_buy_end_item));
            }else {
                view.setText(context.getString(R.string.ticket_buy));
            }
        }else {
            //积分不足以兑换
            if (item.limit > score) {
                //积分不足不能购票
                view.setText(context.getResources().getString(R.string.ticket_score_limit));
            } else if (item.limit == 0) {
                view.setText(context.getString(R.string.ticket_buy_end_item));
            } else {
                view.setText(context.getString(R.string.ticket_buy));
            }
            view.setTextColor(context.getResources().getColor(R.color.ticket_buy_un_enable));
            view.setEnabled(false);
        }
    }

    /**
     * Used for rows that have not started, always with enable false. The label depends only on
     * position: the row at getItemCount() - 1 gets the end-item text and every other row gets the
     * buy text.
     */
    private void setBuyButtonState(int position,TextView view, boolean enable){
        view.setTextColor(enable ? context.getResources().getColor(R.color.ticket_buy_enable) : context.getResources().getColor(R.color.ticket_buy_un_enable));
        view.setEnabled(enable);
        if(position == getItemCount() -1 ) {
            view.setText(context.getString(R.string.ticket_buy_end_item));
        }else {
           view.setText(context.getString(R.string.ticket_buy));
        }
    }

    /**
     * The start date always shows the year. The end date drops its year when DateUtils.isSameYear
     * reports both times in the same year. Ended rows show only the ended text, and the formatted
     * dates go unused.
     */
    private void bindStageDate(TextView stateDateTv,int state, TicketItemEntity item){
        String startDate = DateUtils.formatDate("yyyy.MM.dd", item.startTime);
        String endDate = "";
        if(DateUtils.isSameYear(item.startTime,item.endTime)){
            endDate = DateUtils.formatDate("MM.dd",item.endTime);
        } else{
            endDate = DateUtils.formatDate("yyyy.MM.dd",item.endTime);
        }
        String text = "";
        switch (state){
            case stateStarted:
                text = startDate +dash+ endDate+separator+context.getString(R.string.ticket_start);
                stateDateTv.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case stateUnStart:
                text = startDate + dash+endDate +separator+context.getString(R.string.ticket_un_start);
                stateDateTv.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case stateEnded:
                text = context.getString(R.string.ticket_end);
                stateDateTv.setTextColor(context.getResources().getColor(R.color.ticket_end_text_color));
                break;

        }

        stateDateTv.setText(text);
    }

    /**
     * The caller passes stageNameTv as stageTv and stageTitleTv as nameTv, so the stage-name view
     * shows item.stageName and the title view shows item.name. Running and unstarted rows use
     * white, and ended rows use the ended text color.
     */
    private void bindStageText(TextView stageTv, TextView nameTv, int state, TicketItemEntity item){
        switch (state){
            case stateStarted:
                stageTv.setTextColor(context.getResources().getColor(R.color.white));
                nameTv.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case stateUnStart:
                stageTv.setTextColor(context.getResources().getColor(R.color.white));
                nameTv.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case stateEnded:
                stageTv.setTextColor(context.getResources().getColor(R.color.ticket_end_text_color));
                nameTv.setTextColor(context.getResources().getColor(R.color.ticket_end_text_color));
                break;

        }

        stageTv.setText(item.stageName);
        nameTv.setText(item.name);

    }

    /**
     * Affects only holders created after this call, since each holder keeps the listener it was
     * constructed with.
     */
    public void setOnTicketClickListener(OnTicketClickListener listener) {
        this.listener = listener;
    }

    private boolean canAfford(TicketItemEntity item){
        // A score equal to the limit counts as enough.
        if (score >= item.limit) {
            //用户有足够的积分
            return true;
        }
        return false;
    }

    /**
     * Stores the list by reference and reads the score only at this moment, so a later score
     * change is seen only after setTickets is called again.
     */
    public void setTickets(List<TicketItemEntity> tickets) {
        this.tickets = tickets;
        UserInfoEntity user = UserManager.getUserInfo();
        if(user != null){
            score = user.score;
        }
    }


    /**
     * Only buyBtn registers this holder as its click listener here.
     */
    public static class TicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView stageTitleTv, stageNameTv, stateTv, buyBtn;
        private OnTicketClickListener listener;

        public TicketViewHolder(View itemView,  OnTicketClickListener listener) {
            super(itemView);
            this.listener = listener;
            stageTitleTv = (TextView) itemView.findViewById(R.id.ticket_stage_title_tv);
            stageNameTv = (TextView) itemView.findViewById(R.id.ticket_stage_name_tv);
            stateTv = (TextView) itemView.findViewById(R.id.ticket_state_tv);
            buyBtn = (TextView) itemView.findViewById(R.id.ticket_buy_btn);
            buyBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            UiEventCollector.callOnClick(v);
            // Buy clicks pass the whole row, whose tag holds the ticket. Any other registered view
            // reports its adapter position, skipped when that position is NO_POSITION, such as
            // while a row is being removed, or when no listener is set.
            switch (v.getId()) {
                case R.id.ticket_buy_btn:
                    if(listener != null){
                        listener.onBuyClick(itemView);
                    }
                    break;
                default:
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onItemClick(itemView, position);
                    }
                    break;
            }
        }
    }

    /**
     * Adds a buy callback to the onItemClick callback that this listener inherits.
     */
    public interface OnTicketClickListener extends OnItemClickListener {
        void onBuyClick(View view);
    }
}
