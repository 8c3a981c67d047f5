/*
 * Header bar for a team screen, built by inflating a layout into this RelativeLayout and wiring
 * its back, refresh, close and centre-title views to one click handler. onClick reports each click
 * to UiEventCollector, then chooses the callback by view id and calls the listener registered
 * through the matching setter. Callers can also read or replace the centre title text and place a
 * drawable to its right.
 */
package com.almetor.footballapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;

public class TeamToolBarView extends RelativeLayout implements View.OnClickListener {

	private Context context;

	private ImageView previousIv;
	private ImageView refreshIv;
	private ImageView closeIv;
	private TextView centerTitleTv;

	private OnBackClickListener backClickListener;
	private OnNextClickListener nextClickListener;
	private OnRefreshClickListener refreshClickListener;
	private OnCloseClickListener closeClickListener;
	private OnTitleClickListener titleClickListener;

	/**
	 * Delegates with no attributes and default style 0, so all setup happens in the three-argument
	 * constructor.
	 */
	public TeamToolBarView(Context context) {
		this(context, null);
	}

	public TeamToolBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TeamToolBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// Inflating must come first: the findViewById calls below find children that exist only
		// after this layout is added to the view.
		inflate(context, R.layout.layout_team_header, this);

		centerTitleTv = (TextView) findViewById(R.id.team_center_title_tv);
		centerTitleTv.setOnClickListener(this);
		previousIv = (ImageView) findViewById(R.id.team_previous_iv);
		previousIv.setOnClickListener(this);
		refreshIv = (ImageView) findViewById(R.id.team_refresh_iv);
		refreshIv.setOnClickListener(this);
		closeIv = (ImageView) findViewById(R.id.team_close_iv);
		closeIv.setOnClickListener(this);
	}

	public TextView getCenterText() {
		return centerTitleTv;
	}

	public String getCenterTitleTxt() {
		return centerTitleTv.getText().toString();
	}

	@Override
	public void onClick(View v) {
		UiEventCollector.callOnClick(v);
		switch (v.getId()) {
		case R.id.team_previous_iv:
			backClickListener.onBack();
			break;
		case R.id.team_close_iv:
			closeClickListener.onClose();
			break;
		case R.id.team_refresh_iv:
			refreshClickListener.onRefresh();
			break;
		case R.id.team_center_title_tv:
			titleClickListener.onTitleClick();
			break;
		default:
			break;
		}
	}

	public void setCenterText(String title) {
		centerTitleTv.setText(title);
	}

	public void setCenterTitleDrawableRight(int drawableRes) {
		// setCompoundDrawables draws the drawable within its current bounds, which start empty, so
		// they are set here to its minimum width and height or nothing would show.
		Drawable drawable = getResources().getDrawable(drawableRes);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		centerTitleTv.setCompoundDrawables(null, null, drawable, null);
		// Gap in pixels between the title text and the drawable.
		centerTitleTv.setCompoundDrawablePadding(12);
	}

	public void setOnBackClickListener(OnBackClickListener listener) {
		this.backClickListener = listener;
	}

	public void setOnCloseClickListener(OnCloseClickListener listener) {
		this.closeClickListener = listener;
	}

	public void setOnNextClickListener(OnNextClickListener listener) {
		this.nextClickListener = listener;
	}

	public void setOnRefreshClickListener(OnRefreshClickListener listener) {
		this.refreshClickListener = listener;
	}

	public void setTitleClickListener(OnTitleClickListener listener) {
		this.titleClickListener = listener;
	}

	public interface OnBackClickListener {
		void onBack();
	}

	public interface OnNextClickListener {
	}

	public interface OnRefreshClickListener {
		void onRefresh();
	}

	public interface OnCloseClickListener {
		void onClose();
	}

	public interface OnTitleClickListener {
		void onTitleClick();
	}
}
