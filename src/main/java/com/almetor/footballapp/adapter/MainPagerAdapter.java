/*
 * Supplies the four main tab fragments to a ViewPager: position 0 is news, 1 is team, 2 is
 * tickets, and any other position (3) is the user centre.
 */
package com.almetor.footballapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.almetor.footballapp.fragment.MainTeamFragment;
import com.almetor.footballapp.fragment.NewsFragment;
import com.almetor.footballapp.fragment.TicketAllFragment;
import com.almetor.footballapp.fragment.UserCenterFragment;

/**
 * 主页面，4个Tab页面
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int position) {

        // Creates a new instance on each call. FragmentPagerAdapter calls getItem only when no
        // fragment exists yet for that position.
        return position == 1 ? new MainTeamFragment() :
                position == 2 ? new TicketAllFragment() :
                        position == 0 ? new NewsFragment() : new UserCenterFragment();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE reports every page as changed, so notifyDataSetChanged makes the pager set
        // up all pages again.
        return POSITION_NONE;
    }
}
