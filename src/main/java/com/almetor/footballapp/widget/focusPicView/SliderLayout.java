/*
 * Hosts a ViewPager over a list of slider items, a row of indicator dots, and a main-thread
 * Handler that turns pages on a fixed delay. Adding or clearing items notifies the pager and
 * rebuilds the dots. Selecting a page refreshes the dots and passes that page's view to the custom
 * animation. cycleTask reposts itself until removed, so every startAutoCycle needs a matching
 * stopAutoCycle.
 */
package com.almetor.footballapp.widget.focusPicView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.AppUtils;
import com.almetor.footballapp.widget.focusPicView.animation.SliderAnimation;
import com.almetor.footballapp.widget.focusPicView.slider.BaseSliderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 焦点图：ViewPager 翻页，圆点指示当前页，startAutoCycle 后每 duration 毫秒翻到下一页（最后一页之后回到第一页）
 */
public class SliderLayout extends FrameLayout {

    public enum SliderTransformer {
        Default
    }

    public enum IndicatorPosition {
        Center_Bottom
    }

    private final List<BaseSliderItem> sliders = new ArrayList<>();
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    /**
     * Tied to the main looper, so cycleTask runs on the UI thread wherever startAutoCycle is
     * called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderAnimation animation;
    /**
     * Milliseconds between page turns. A new value takes effect at the next repost.
     */
    private long duration = 4000L;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            if (sliders.size() > 1) {
                // Wraps around: with 3 items, page 2 goes to (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % sliders.size(), true);
            }
            // The task reposts even with zero or one item, so it keeps ticking and starts turning
            // pages once a second item is added.
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_slider, this);
        viewPager = (ViewPager) findViewById(R.id.slider_pager);
        indicator = (LinearLayout) findViewById(R.id.slider_indicator);
        viewPager.setAdapter(new SliderAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                // The position is checked against sliders, so an index past the list never reaches
                // get.
                if (animation != null && position < sliders.size()) {
                    animation.onItemShown(sliders.get(position).getView());
                }
            }
        });
    }

    /**
     * 只有 Default：ViewPager 自带的平移
     */
    public void setPresetTransformer(SliderTransformer transformer) {
        // The transformer argument is ignored. A null transformer leaves the pager's own sliding
        // motion.
        viewPager.setPageTransformer(false, null);
    }

    public void setPresetIndicator(IndicatorPosition position) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        // Every value gets bottom-centre placement, since Center_Bottom is the only one defined.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicator.setLayoutParams(params);
    }

    public void setCustomAnimation(SliderAnimation animation) {
        this.animation = animation;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFocusViewCount() {
        return sliders.size();
    }

    public void addSlider(BaseSliderItem slider) {
        sliders.add(slider);
        // Each add notifies the adapter and rebuilds all the dots, so adding n items one at a time
        // rebuilds the dots n times.
        viewPager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    public void removeAllSliders() {
        sliders.clear();
        viewPager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    public void startAutoCycle() {
        handler.removeCallbacks(cycleTask);
        // Removing first stops repeated starts from stacking several cycles, which would turn
        // pages faster than duration.
        handler.postDelayed(cycleTask, duration);
    }

    public void stopAutoCycle() {
        handler.removeCallbacks(cycleTask);
    }

    private void updateIndicator() {
        indicator.removeAllViews();
        // No dots are shown for zero or one item.
        if (sliders.size() < 2) {
            return;
        }
        // Each dot is 6 dp wide with 3 dp on each side, so neighbours sit 6 dp apart. At density 2
        // that is 12 px dots with 12 px gaps.
        int size = AppUtils.dpToPx(getContext(), 6);
        for (int i = 0; i < sliders.size(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.slider_indicator_selector);
            // The dot for the current page is marked selected, so the selector drawable shows it
            // in its selected state.
            dot.setSelected(i == viewPager.getCurrentItem());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indicator.addView(dot, params);
        }
    }

    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            // An item's view is reused each time its page is created, so it is first detached from
            // any earlier parent; addView throws for a child that still has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 重新加页面后，旧页面都要重新生成
            return POSITION_NONE;
        }
    }
}
