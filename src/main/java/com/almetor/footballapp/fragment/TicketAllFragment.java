/*
 * Shows three fixed entry rows and sends each tap to a different screen: the session-ticket
 * screen, or an in-app browser page opened with a title and a URL. onCreateView inflates the
 * layout, caches the host activity and sets this fragment as the click listener of all three rows,
 * so onClick can route by view id.
 */
package com.almetor.footballapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.cn21.ued.apm.util.UEDAgent;
import com.almetor.footballapp.R;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.activity.SessionTicketActivity;
import com.almetor.footballapp.utils.AppUrls;

public class TicketAllFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;
    private View sessionTicketItem;
    private View singleTicketItem;
    private View vipItem;

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ticket_all_layout, container, false);
        // Cached here because onClick passes it to every screen starter, and taps can only arrive
        // after this has run.
        activity = getActivity();
        initViews();

        return rootView;
    }

    private void initViews(){
        sessionTicketItem = rootView.findViewById(R.id.ticket_all_session_ticket_item);
        singleTicketItem = rootView.findViewById(R.id.ticket_all_single_ticket_item);
        vipItem = rootView.findViewById(R.id.ticket_all_vip_item);

        sessionTicketItem.setOnClickListener(this);
        singleTicketItem.setOnClickListener(this);
        vipItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reports the tap to the instrumentation collector before routing; an id not matched below
        // falls through with nothing else done.
        UiEventCollector.callOnClick(v);
        switch (v.getId()){
            case R.id.ticket_all_session_ticket_item:
                //套票购买
                UEDAgent.trackCustomKVEvent(activity,"ticket_buy_click",null);
                SessionTicketActivity.start(activity);
                break;
            case R.id.ticket_all_vip_item:
                //会员专区
                BrowserActivity.start(activity, "会员专区", AppUrls.cardIntroUrl);
                break;
            case R.id.ticket_all_single_ticket_item:
                //票务商城
                BrowserActivity.start(activity,"票务商城","http://mticket.club.example/index.do");
                break;
        }
    }
}
