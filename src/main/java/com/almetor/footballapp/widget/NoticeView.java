/*
 * Rotates a single line of text through a list of news items. Each line is a fixed title prefix
 * followed by the current item's title. setNotices hides the view for a null or empty list.
 * Otherwise it shows the first item and starts a Timer that posts showNext to the main thread
 * every five seconds, so the text only changes on the UI thread. Detaching from the window cancels
 * the timer and clears the scheduled flag, so a later setNotices starts it again.
 */
package com.almetor.footballapp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.model.NewsItemEntity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NoticeView extends TextView {

	private String titleText;
	
	private List<NewsItemEntity> newsItems;
	private Context context;
	private int currentIndex = 0;
	private Timer timer;
    private TimerTask refreshTask;
	private Handler handler;
	/**
	 * True while a refresh task is scheduled; ensureTimerRunning checks it so that repeated
	 * setNotices calls do not schedule a second task.
	 */
	private boolean scheduled = false;
	
	public NoticeView(Context context) {
		super(context);
		init(context);
	}

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		titleText = context.getString(R.string.notice_view_title);
		
		setClickable(true);
		requestFocus();
	}
	
	/**
	 * The handler must already exist, which setNotices ensures by creating it before calling
	 * ensureTimerRunning; the timer thread only posts to it.
	 */
	private void startTimer() {
		if (null != refreshTask) {
			refreshTask.cancel();
			scheduled = false;
		}
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
		            @Override
		            public void run() {
		                showNext();
		            }
		        });
			}
		};
		
		timer = new Timer();
        // The first tick comes after 5000 ms, then one every 5000 ms.
        timer.schedule(refreshTask, 5*1000, 5*1000);
        scheduled = true;
	}
	
	private void ensureTimerRunning() {
		if (!scheduled) {
			startTimer();
		}
	}
	
	/**
     * Shows the next notice, wrapping around to the first one.
     */
	public void showNext() {
		if (!ListUtils.isEmpty(newsItems)) {
			// The index may run past the end here; setCurrentItem wraps it, e.g. with 3 items, 2
			// becomes 3 and is reset to 0.
			currentIndex++;
			setCurrentItem(currentIndex);
		}
	}
	
	public NewsItemEntity getCurrentItem() {
		return newsItems.isEmpty() ? null : newsItems.get(currentIndex);
	}
	
	public int getItemCount() {
		return newsItems.size();
	}
	
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
        	timer.cancel();
        	timer = null;
        }	
        scheduled = false;
    }

	/**
	 * Any index at or beyond the size resets to 0, so callers may pass size and get the first
	 * item; a negative index is not handled.
	 */
	public void setCurrentItem(int item) {
		if (!newsItems.isEmpty()) {
			if (item < newsItems.size()) {
				currentIndex = item;
			} else {
				currentIndex = 0;
			}
			
			setText(titleText + newsItems.get(currentIndex).title);
		}
	}
	
	public void setNotices(List<NewsItemEntity> notices) {
		newsItems = notices;
		if (ListUtils.isEmpty(newsItems)) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			handler = new Handler(Looper.getMainLooper());
			setCurrentItem(0);
			ensureTimerRunning();
		}
	}
	
}
