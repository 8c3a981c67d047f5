/*
 * Builds a menu list whose first position is a fixed header and whose other positions each show
 * one menu entry, with an icon, a name and a background chosen by cycling through eight images.
 * Adapter positions sit one ahead of the menu list. Clicks on the header and on entries all go to
 * one OnMenuClickListener, which holders capture when they are created. For that reason
 * setMenuListener must come before rows are created. setMenuItems only swaps the list, so the
 * caller has to refresh.
 */
package com.almetor.footballapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.ImageLoader;
import com.almetor.footballapp.model.MenuItemEntity;

import java.util.List;

/**
 * 主菜单
 * 球队主页 / 官方菜单
 */
public class MainMenuAdapter extends RecyclerView.Adapter {

    /**
     * Eight entries. The % 8 in onBindViewHolder is tied to this length, so adding or removing an
     * image also means changing that divisor.
     */
    public int[] backgrounds = {
            R.mipmap.main_team_bg,
            R.mipmap.main_team_green_1,
            R.mipmap.main_team_brown,
            R.mipmap.main_team_blue_1,
            R.mipmap.main_team_red_2,
            R.mipmap.main_team_green_2,
            R.mipmap.main_team_blue_2,
            R.mipmap.main_team_red
    };

    private Context context;

    private OnMenuClickListener menuListener;

    private List<MenuItemEntity> menuItems;

    public MainMenuAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setMenuListener(OnMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setMenuItems(List<MenuItemEntity> items) {
        this.menuItems = items;
    }

    @Override
    public int getItemCount() {
        // The +1 is the header slot. A null list shows nothing, not even the header, while an
        // empty list shows only the header.
        return menuItems != null ? menuItems.size() + 1 : 0;
    }

    // view type 1 is the header at position 0, 0 is a menu item
    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 1, so exactly one header is created and every other position
        // is a menu entry.
        return position == 0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // the header needs no binding
        if (!(holder instanceof HeaderViewHolder)) {
            MenuItemViewHolder mholder = (MenuItemViewHolder) holder;
            // Position 0 is the header, so entry i sits at position i + 1.
            MenuItemEntity item = menuItems.get(position - 1);
            ImageLoader.loadImageWithPlaceholder(context, item.logo, mholder.iconView,
                    R.mipmap.common_default_loading, R.mipmap.common_default_loading);
            // For example, position 9 is entry 8, and 8 % 8 = 0 selects the first background
            // again.
            mholder.menuLayout.setBackgroundResource(backgrounds[(position - 1) % 8]);
            mholder.titleView.setText(item.name);
            // Tagged because onMenuItemClick receives only the row view. The entry can be read
            // back from this tag.
            mholder.itemView.setTag(item);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == 1) {
            final View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_main_team_header, null, false);

            holder = new HeaderViewHolder(view, menuListener);

        } else {
            View menuItemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_official_menu, viewGroup, false);

            holder = new MenuItemViewHolder(menuItemView, menuListener);
        }

        return holder;
    }

    public static interface OnMenuClickListener {

        void onHeaderClick();

        void onMenuItemClick(View view);

    }

    public static class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View itemView;

        public TextView titleView;

        public ImageView iconView;

        public RelativeLayout menuLayout;

        public OnMenuClickListener listener;

        public MenuItemViewHolder(View itemView, OnMenuClickListener listener) {
            super(itemView);

            this.itemView = itemView;

            this.listener = listener;

            menuLayout = (RelativeLayout) itemView.findViewById(R.id.main_menu_team_rly);

            iconView = (ImageView) itemView.findViewById(R.id.official_menu_item_icon);

            titleView = (TextView) itemView.findViewById(R.id.official_menu_title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            UiEventCollector.callOnClick(view);
            int pos = getAdapterPosition();

            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onMenuItemClick(itemView);
            }
        }
    }

    /**
     * Only the inner view with the header id is clickable, not the whole header row. Clicks are
     * ignored once the holder no longer has an adapter position.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnMenuClickListener listener;

        public HeaderViewHolder(View itemView, OnMenuClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.findViewById(R.id.main_team_header_rly).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            UiEventCollector.callOnClick(view);
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            if (listener != null) {
                listener.onHeaderClick();
            }
        }
    }
}
