/*
 * Shows matches through BaseListAdapter. setData keeps the caller's list as is and refreshes every
 * row. Each data row binds the title, both team names and logos, the kick-off time and the score.
 * The list is kept by reference, so later changes to it show only after another notify.
 */
package com.almetor.footballapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.DateUtils;
import com.almetor.footballapp.utils.ImageLoader;
import com.almetor.footballapp.model.BaseItemEntity;
import com.almetor.footballapp.model.CompetitionItemEntity;

import java.util.List;

/**
 * 赛事列表适配器，每行一场比赛，底部显示加载状态
 */
public class CompetitionAdapter extends BaseListAdapter {

    private Context context;

    private List<CompetitionItemEntity> competitions;

    public CompetitionAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 保存传入的列表本身并刷新全部行，null 表示没有数据
     */
    public void setData(List<CompetitionItemEntity> competitions) {
        this.competitions = competitions;
        notifyDataSetChanged();
    }

    @Override
    protected int getDataCount() {
        // A null list counts as zero rows, leaving only the footer, plus the header if there is
        // one.
        return competitions != null ? competitions.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_competition, viewGroup, false);
        return new CompetitionViewHolder(view);
    }

    @Override
    protected BaseItemEntity getItem(int index) {
        // Receives a data index. It is never reached with a null list, because the data count is
        // then zero and no data positions exist.
        return competitions.get(index);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        CompetitionViewHolder holder = (CompetitionViewHolder) viewHolder;
        // The base passes the adapter position here, so getDataPosition removes the header offset
        // before indexing the list.
        CompetitionItemEntity competition = competitions.get(getDataPosition(index));
        holder.titleText.setText(competition.name);
        holder.team1Name.setText(competition.team1);
        holder.team2Name.setText(competition.team2);
        // dtime 单位是秒
        holder.timeText.setText(DateUtils.formatDate("MM月dd日 HH:mm", competition.dtime * 1000L));
        // TextUtils.isEmpty covers both null and "", so neither one produces a blank score cell.
        if (TextUtils.isEmpty(competition.score)) {
            holder.scoreText.setText("V S");
        } else {
            holder.scoreText.setText(competition.score);
        }
        // Both drawable arguments are default_logo, so the logo slot shows the same image
        // whichever state each one covers.
        ImageLoader.loadImageWithPlaceholder(context, competition.logo1, holder.team1Logo, R.mipmap.default_logo, R.mipmap.default_logo);
        ImageLoader.loadImageWithPlaceholder(context, competition.logo2, holder.team2Logo, R.mipmap.default_logo, R.mipmap.default_logo);
    }

    /**
     * Looks up every child view once at creation, so rebinding during scrolling does no
     * findViewById calls.
     */
    static class CompetitionViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView timeText;
        TextView team1Name;
        TextView team2Name;
        TextView scoreText;
        ImageView team1Logo;
        ImageView team2Logo;

        CompetitionViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_item_competition_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_item_competition_time);
            team1Logo = (ImageView) itemView.findViewById(R.id.iv_item_competition_team_icon1);
            team1Name = (TextView) itemView.findViewById(R.id.tv_item_competition_team_name1);
            team2Name = (TextView) itemView.findViewById(R.id.tv_item_competition_team_name2);
            team2Logo = (ImageView) itemView.findViewById(R.id.iv_item_competition_team_icon2);
            scoreText = (TextView) itemView.findViewById(R.id.iv_item_competition_score);
        }
    }
}
