/*
 * Inflates a four-view title bar into a support Toolbar and sends clicks on each view to one
 * ToolBarListener. Three of the views fire two callbacks each, so a screen can override whichever
 * one it uses. Setters act on the child views directly. setTitle does nothing, so only the centred
 * title shows.
 */
package com.almetor.footballapp.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;

/**
 * 通用标题栏：左侧图标（默认返回）、居中标题、右侧图标和右侧文字，点击交给 ToolBarListener。
 * 它是 support Toolbar，页面可以 setSupportActionBar(toolBar)。
 */
public class ToolBarView extends Toolbar implements View.OnClickListener {

	private ImageView leftIv;
	private TextView centerTitleTv;
	private ImageView rightIv;
	private TextView rightTxt;

	private ToolBarListener listener;

	public ToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Zero insets let the inflated layout span the full width instead of starting after the
		// default content inset.
		setContentInsetsAbsolute(0, 0);
		// The layout is inflated into this Toolbar itself, so the findViewById calls below only
		// work after this line.
		inflate(context, R.layout.layout_tool_bar, this);

		leftIv = (ImageView) findViewById(R.id.tool_bar_left_iv);
		centerTitleTv = (TextView) findViewById(R.id.tool_bar_center_title_tv);
		rightIv = (ImageView) findViewById(R.id.tool_bar_right_iv);
		rightTxt = (TextView) findViewById(R.id.tool_bar_right_tv);

		leftIv.setOnClickListener(this);
		centerTitleTv.setOnClickListener(this);
		rightIv.setOnClickListener(this);
		rightTxt.setOnClickListener(this);
	}

	/**
	 * setSupportActionBar 会把页面名称写进 Toolbar 自带的标题；这里只显示居中标题，所以忽略它。
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	public void onClick(View v) {
		// UiEventCollector gets the click before the listener check, so it sees clicks even when
		// no listener is set.
		UiEventCollector.callOnClick(v);
		if (listener == null) {
			return;
		}
		// Matches the clicked view by identity against the four stored views. Within each pair the
		// first callback always runs before the second, so the left icon calls onLeftClick and
		// then onBackClick.
		if (v == leftIv) {
			listener.onLeftClick();
			listener.onBackClick();
		} else if (v == centerTitleTv) {
			listener.onCenterClick();
			listener.onTitleClick();
		} else if (v == rightIv) {
			listener.onRightIconClick();
			listener.onRightClick();
		} else if (v == rightTxt) {
			// The right text is the only view that fires a single callback.
			listener.onRightTextClick();
		}
	}

	public void setCenterTitleTxt(String title) {
		centerTitleTv.setText(title);
	}

	public void setLeftIvResource(int resId) {
		leftIv.setImageResource(resId);
	}

	public void setRightIvVisibility(int visibility) {
		rightIv.setVisibility(visibility);
	}

	public void setRightTxtVisibility(int visibility) {
		rightTxt.setVisibility(visibility);
	}

	public void setRightTxtColor(int color) {
		rightTxt.setTextColor(color);
	}

	/**
	 * 右侧文字的背景
	 */
	public void setRightTxtResource(int resId) {
		rightTxt.setBackgroundResource(resId);
	}

	public void setRightTxt(String text) {
		rightTxt.setText(text);
	}

	public TextView getRightTxt() {
		return rightTxt;
	}

	public void setClickListener(ToolBarListener listener) {
		this.listener = listener;
	}

	/**
	 * 页面只覆写用到的方法。左侧图标调用 onLeftClick 和 onBackClick，标题调用 onCenterClick 和
	 * onTitleClick，右侧图标调用 onRightIconClick 和 onRightClick，右侧文字调用 onRightTextClick。
	 */
	public static abstract class ToolBarListener {

		public void onLeftClick() {
		}

		public void onBackClick() {
		}

		public void onCenterClick() {
		}

		public void onTitleClick() {
		}

		public void onRightIconClick() {
		}

		public void onRightClick() {
		}

		public void onRightTextClick() {
		}
	}
}
