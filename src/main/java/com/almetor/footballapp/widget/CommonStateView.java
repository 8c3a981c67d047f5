/*
 * Overlays a page with a loading, empty, network-error, login or verification panel, chosen by the
 * integer passed to setPageState. The empty state reads pageFrom through updateEmptyTip, so
 * callers set pageFrom before switching to state 2. Clicks on the retry text go to the
 * OnRetryListener. Clicks on the tip button go to the OnTipButtonClickListener along with the
 * current pageState. Each state writes only the views it touches, so titles, button text and
 * visibility left by an earlier state can carry into a later one.
 */
package com.almetor.footballapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;

/**
 * 根据不同情况自定义的布局
 */
public class CommonStateView extends LinearLayout implements View.OnClickListener {

    private Context context ;
    /**
     * Identifies the host page for the empty state. Values 5, 6 and 7 each set their own title.
     * Values 1, 2 and any other value leave the current title and button as they are.
     */
    private int pageFrom ;
    /**
     * Holds the last state given to setPageState. It is reported back to the tip button listener
     * on each click.
     */
    private int pageState ;

    private OnRetryListener errorListener;
    private OnTipButtonClickListener onButtonClickListener;

    private TextView retry ;

    private String tag = getClass().getSimpleName();
    private LinearLayout globalLayout, loadingLayout, tipLayout;
    private TextView loadingTipContent, tipTitle;
    private ImageView tipIcon ;
    private TextView tipBtn ;

    public CommonStateView(Context context) {
        this(context, null);
    }

    public CommonStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context ;

        // Attaches common_state_view as children of this layout. Every findViewById below depends
        // on the ids in that layout.
        inflate(context, R.layout.common_state_view, this);

        globalLayout = (LinearLayout) findViewById(R.id.globalLayout);

        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        tipIcon = (ImageView) findViewById(R.id.tipIcon);
        tipTitle = (TextView) findViewById(R.id.tipTitle);

        tipBtn = (TextView) findViewById(R.id.tipBtn);
        tipBtn.setOnClickListener(this);
        loadingTipContent = (TextView) findViewById(R.id.loadingTipContent);
        retry = (TextView) findViewById(R.id.retry) ;
        retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UiEventCollector.callOnClick(v);
        // Only the retry text and the tip button are dispatched here. Each listener is optional,
        // and a null one makes that click do nothing.
        switch (v.getId()){
            case R.id.retry:
                if(errorListener != null){
                    errorListener.onRetry();
                }
                break ;

            case R.id.tipBtn :
                if(onButtonClickListener != null){
                    // Passing pageState lets one listener tell apart the same button shown for
                    // state 5 (the login prompt) and state 6 (the verification prompt).
                    onButtonClickListener.onTipButtonClick(pageState);
                }
                break ;
        }
    }

    /**
     * Error监听器
     *
     */
    public interface OnRetryListener {
        public void onRetry();
    }

    /**
     * TipButton状态监听
     */
    public interface OnTipButtonClickListener{
        public void onTipButtonClick(int pageState);
    }

    public void setErrorListener(OnRetryListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnButtonClickListener(OnTipButtonClickListener listenter){
        this.onButtonClickListener = listenter ;
    }

    public void setPageFrom(int pageFrom){
        this.pageFrom = pageFrom ;
    }

    public int getPageFrom(){
        return pageFrom ;
    }

    public void setLoadingTipContent(String loadingTip) {
        loadingTipContent.setText(loadingTip);
    }


    /**
     * Maps states to panels: 1 loading, 2 empty, 3 network error, 5 login prompt, 6 verification
     * prompt, 7 tip panel without buttons. Any other value, such as 0 or 4, hides the whole view.
     * For example, calling state 3 and then state 6 leaves the retry text visible, because state 6
     * never hides it.
     */
    public void setPageState(int state) {
        // Reset on every call because showNetworkError turns it off.
        globalLayout.setClickable(true);
        this.pageState = state;
        switch (state) {
            case 1:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
                // States 1 and 2 make the view itself non-clickable and state 3 makes it
                // clickable. States 5 to 7 keep whatever clickability the previous state set.
                setClickable(false);


                break;

            case 2:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                setClickable(false);
                setRetryVisibility(View.GONE);
                // The title shown here depends on pageFrom, which must already be set.
                updateEmptyTip();


                break;

            case 3:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                showNetworkError();
                break;

            case 5:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                setTipTitle("请先登录");
                setTipContent("");
                setTipBtnText("去登录");
                setTipBtnVisibility(View.VISIBLE);
                setRetryVisibility(View.GONE);
                break ;

            case 6:
                setVisibility(View.VISIBLE);
                setTipTitle("根据相关规定，购票前需要进行身份认证！");
                setTipContent("");
                setTipBtnText("去认证");
                setTipBtnVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                break;

            case 7:
                // The title and icon are left as previously set, so callers set them before or
                // after this state.
                setVisibility(View.VISIBLE);

                setTipBtnVisibility(View.GONE);
                setRetryVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);

                break ;

            default:
                setClickable(false);
                setVisibility(View.GONE);
        }
    }

    public int getPageState(){
        return pageState ;
    }

    public void setTipTitle(String tipTitle) {
        // An empty or null title hides the view; a later non-empty title shows it again.
        if (!TextUtils.isEmpty(tipTitle)) {
            this.tipTitle.setText(tipTitle);
            this.tipTitle.setVisibility(View.VISIBLE);
        } else {
            this.tipTitle.setVisibility(View.GONE);
        }
    }

    public void setTipContent(String tipContent) {

    }

    /**
     * A zero resource id hides the icon. Any other id is loaded into the icon without changing its
     * visibility.
     */
    public void setTipIcon(int tipIcon) {
        if (tipIcon == 0) {
            this.tipIcon.setVisibility(View.GONE);
        } else {
            this.tipIcon.setImageResource(tipIcon);
        }
    }

    public void setTipBtnText(String tipBtnText) {
        tipBtn.setText(tipBtnText);
    }

    public void setTipBtnVisibility(int visibility) {
        tipBtn.setVisibility(visibility);
    }

    public void setRetryVisibility(int visibility){
        retry.setVisibility(visibility);
    }

    /**
     * Picks a string resource for pageFrom 5, 6 or 7 and hides the tip button. For 1, 2 or any
     * other value it returns without changing the title or button.
     */
    public void updateEmptyTip(){
        if(pageFrom == 1
                || pageFrom == 2){
            return ;
        }else if(pageFrom == 5){
            setTipTitle(context.getString(R.string.no_competition));
            setTipContent("");
            setTipBtnVisibility(View.GONE);
        }else if(pageFrom == 6){
            setTipTitle(context.getString(R.string.no_competition_rank));
            setTipContent("");
            setTipBtnVisibility(View.GONE);
        }else if(pageFrom == 7){
            setTipTitle(context.getString(R.string.no_team_data));
            setTipContent("");
            setTipBtnVisibility(View.GONE);
        }
    }

    /**
     * Makes the container itself clickable with this as its listener, and turns off the inner
     * global layout's clickability until the next setPageState. It then shows the retry text and
     * hides the tip button.
     */
    public void showNetworkError(){
        globalLayout.setClickable(false);

        setClickable(true);
        setOnClickListener(this);

        setTipTitle("网络不顺畅");
        setTipContent("点击重新加载");
        setRetryVisibility(View.VISIBLE);
        setTipBtnVisibility(View.GONE);
    }

}
