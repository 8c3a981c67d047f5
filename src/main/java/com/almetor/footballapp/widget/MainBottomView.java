/*
 * Shows four tab labels in a bottom bar and marks one by giving it the pressed red background,
 * while the other three get the plain red. A tap recolors the tabs at once, then reports to the
 * listener both the stored curPosition and the tapped index: news 0, official 1, tickets 2, user
 * center 3. curPosition changes only through setCurPosition, never on a tap. So after a tap the
 * colors show the tapped tab while curPosition still holds the earlier index until a caller stores
 * the new one.
 */
package com.almetor.footballapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;

/**
 * 底部切换view
 */
public class MainBottomView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private View contentView;
    private TextView newsTab, officialTab,ticketsTab,userCenterTab;
    /**
     * Starts at 0, but no colors are applied at construction. The layout's own backgrounds show
     * until setCurPosition or a tap.
     */
    private int curPosition = 0;

    private OnTabClickListener tabClickListener;

    public interface OnTabClickListener{
        /**
         * curPosition is the index last stored through setCurPosition, and tabItemPosition is the
         * tapped tab's index from 0 to 3.
         */
        public void onTabClick(int curPosition, int tabItemPosition);
    }

    public MainBottomView(Context context) {
        super(context);
        initView(context);
    }

    public MainBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Exactly one tab gets common_red_press for indices 0 to 3. Any other index matches no case
     * and leaves all four colors unchanged.
     */
    private void updateTabColors(int curPosition) {
        switch (curPosition){
            case 0:
                officialTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                ticketsTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                userCenterTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                newsTab.setBackgroundColor(getResources().getColor(R.color.common_red_press));
                break ;

            case 1:
                officialTab.setBackgroundColor(getResources().getColor(R.color.common_red_press));
                ticketsTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                userCenterTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                newsTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                break ;

            case 2:
                officialTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                ticketsTab.setBackgroundColor(getResources().getColor(R.color.common_red_press));
                userCenterTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                newsTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                break ;

            case 3:
                officialTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                ticketsTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                userCenterTab.setBackgroundColor(getResources().getColor(R.color.common_red_press));
                newsTab.setBackgroundColor(getResources().getColor(R.color.common_red));
                break ;


        }
    }



    private void initView(Context context) {
        this.context = context;
        // With this as the root, the layout's views become children of this bar, which the
        // findViewById calls below rely on.
        contentView = inflate(this.context, R.layout.layout_main_bottom, this);

        newsTab = (TextView) findViewById(R.id.main_bottom_news_tab);
        officialTab = (TextView) findViewById(R.id.main_bottom_official_tab);
        ticketsTab = (TextView) findViewById(R.id.main_bottom_tickets_tab);
        userCenterTab = (TextView) findViewById(R.id.main_bottom_user_center_tab);

        // All four tabs share this listener, and onClick tells them apart by view id.
        ticketsTab.setOnClickListener(this);
        officialTab.setOnClickListener(this);
        userCenterTab.setOnClickListener(this);
        newsTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UiEventCollector.callOnClick(v);
        switch (v.getId()) {
            case R.id.main_bottom_news_tab:   // news
                // Recoloring runs before the listener. For example, tapping tickets while
                // curPosition is 0 calls onTabClick(0, 2) with tickets already highlighted.
                updateTabColors(0);
                if(tabClickListener != null){
                    tabClickListener.onTabClick(curPosition, 0);
                }
                break;

            case R.id.main_bottom_official_tab:   // 官网
                updateTabColors(1);
                if(tabClickListener != null){
                    tabClickListener.onTabClick(curPosition, 1);
                }
                break;

            case R.id.main_bottom_tickets_tab:  // 购票
                updateTabColors(2);
                if(tabClickListener != null){
                    tabClickListener.onTabClick(curPosition, 2);
                }
                break;

            case R.id.main_bottom_user_center_tab:  // 用户中心
                updateTabColors(3);
                if(tabClickListener != null){
                    tabClickListener.onTabClick(curPosition, 3);
                }
                break;

        }
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null turns callbacks off.
     */
    public void setOnMainBottomTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * Stores the index that later taps report as the previous position, and highlights that tab.
     * For example, setCurPosition(3) followed by a tap on news reports (3, 0).
     */
    public void setCurPosition(int position) {
        this.curPosition = position;
        updateTabColors(this.curPosition);
    }

}
