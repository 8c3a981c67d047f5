/*
 * Shows the rows of a ranking table in a RecyclerView, inflating the same row layout for every
 * entry. The mode passed to the constructor stays fixed for the adapter's life and decides which
 * two entity fields fill the third and fourth columns. Callers pass the list through setItems and
 * then trigger a refresh themselves, because setItems only swaps the reference.
 */
package com.almetor.footballapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.model.CompetitionCountItemEntity;

import java.util.List;

/**
 * 积分榜/射手榜 Adapter
 */
public class CompetitionCountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<CompetitionCountItemEntity> items;

    /**
     * Set once in the constructor. 0 selects the round and score fields, and every other value
     * selects the team and goal fields.
     */
    private int mode;

    public CompetitionCountAdapter(Context context, int mode) {
        super();
        this.context = context;
        this.mode = mode;
    }

    /**
     * Only replaces the list reference, so the caller must call a notify method afterwards before
     * the rows change. A null list makes the adapter report zero rows.
     */
    public void setItems(List<CompetitionCountItemEntity> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CompetitionCountViewHolder holder = (CompetitionCountViewHolder) viewHolder;
        // position indexes the list directly, because this adapter has no header or footer slots.
        CompetitionCountItemEntity item = items.get(position);
        holder.rankText.setText(item.rank);
        holder.nameText.setText(item.name);

        // mode 0 shows round and score, any other mode shows team and goal
        if (mode == 0) {
            holder.roundOrTeamText.setText(item.round);
            holder.scoreOrGoalText.setText(item.score);
        } else {
            holder.roundOrTeamText.setText(item.team);
            holder.scoreOrGoalText.setText(item.goal);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every view type gets the same row layout. It is inflated with the parent's layout params
        // but not attached (false), which is what RecyclerView requires of onCreateViewHolder.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_competition_count_score, viewGroup, false);

        return new CompetitionCountViewHolder(view);
    }

    /**
     * Looks up the four column texts once by id, so binding is only setText calls on recycled
     * views.
     */
    public static class CompetitionCountViewHolder extends RecyclerView.ViewHolder {

        public View container;

        public TextView rankText;

        public TextView nameText;

        public TextView roundOrTeamText;

        public TextView scoreOrGoalText;

        public CompetitionCountViewHolder(View itemView) {
            super(itemView);

            rankText = (TextView) itemView.findViewById(R.id.tv_competition_score_text1);

            nameText = (TextView) itemView.findViewById(R.id.tv_competition_score_text2);

            roundOrTeamText = (TextView) itemView.findViewById(R.id.tv_competition_score_text3);

            scoreOrGoalText = (TextView) itemView.findViewById(R.id.tv_competition_score_text4);

            container = itemView.findViewById(R.id.competition_count_item);
        }
    }
}
