/*
 * Toolbar shown above a web page. It inflates its layout into this RelativeLayout, holds a centre
 * title set by the caller, and routes clicks on the back, refresh and close views to listeners the
 * caller registers. Every click goes to onClick, which first reports it to UiEventCollector and
 * then picks the listener by view id.
 */
package com.almetor.footballapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;

public class WebViewToolBarView extends RelativeLayout implements View.OnClickListener {

	private Context context;

	private TextView centerTitleTv;
	private ImageView previousIv;
	private ImageView refreshIv;
	private ImageView closeIv;
	private ImageView topLogoIv;

	private OnBackClickListener backClickListener;
	private OnRefreshClickListener refreshClickListener;
	private OnCloseClickListener closeClickListener;

	public WebViewToolBarView(Context context) {
		this(context, null);
	}

	public WebViewToolBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors delegate here with null attributes and style 0; the layout must be
	 * inflated before the views are looked up.
	 */
	public WebViewToolBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		inflate(context, R.layout.layout_webview_toolbar, this);

		centerTitleTv = (TextView) findViewById(R.id.center_title_tv);
		topLogoIv = (ImageView) findViewById(R.id.top_logo_iv);
		// The logo shares the click handler but has no case in onClick, so its clicks are only
		// reported to UiEventCollector.
		topLogoIv.setOnClickListener(this);
		previousIv = (ImageView) findViewById(R.id.previous_iv);
		previousIv.setOnClickListener(this);
		refreshIv = (ImageView) findViewById(R.id.refresh_iv);
		refreshIv.setOnClickListener(this);
		closeIv = (ImageView) findViewById(R.id.close_iv);
		closeIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		UiEventCollector.callOnClick(v);
		switch (v.getId()) {
		case R.id.previous_iv:
			backClickListener.onBack();
			break;
		case R.id.close_iv:
			closeClickListener.onClose();
			break;
		case R.id.refresh_iv:
			refreshClickListener.onRefresh();
			break;
		default:
			break;
		}
	}
	
	public void setCenterText(String title) {
		centerTitleTv.setText(title);
	}

	public void setOnBackClickListener(OnBackClickListener listener) {
		this.backClickListener = listener;
	}

	public void setOnCloseClickListener(OnCloseClickListener listener) {
		this.closeClickListener = listener;
	}

	public void setOnRefreshClickListener(OnRefreshClickListener listener) {
		this.refreshClickListener = listener;
	}

	public interface OnBackClickListener {
		void onBack();
	}

	public interface OnRefreshClickListener {
		void onRefresh();
	}

	public interface OnCloseClickListener {
		void onClose();
	}

}
