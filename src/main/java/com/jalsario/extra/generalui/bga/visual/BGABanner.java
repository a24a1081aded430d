package com.jalsario.extra.generalui.bga.visual;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner carousel: one page per model, each inflated from one item layout and filled by the
 * {@link Adapter}; a tap goes to the {@link Delegate}. An auto-play step moves to the next page
 * once after a delay; the last page wraps to the first.
 */
public class BGABanner extends RelativeLayout {
    /** How long a page stays before an auto-play step moves on. */
    private static final long AUTO_PLAY_INTERVAL_MS = 3000L;

    /** Fills one page's view with its model. */
    public interface Adapter<M> {
        void fillBannerItem(BGABanner banner, View itemView, M model, int position);
    }

    /** Told when a page is tapped. */
    public interface Delegate<M> {
        void onBannerItemClick(BGABanner banner, View itemView, M model, int position);
    }

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> models = new ArrayList<>();
    private final Runnable autoPlayStep = this::nextPage;
    private int itemLayoutId;
    private boolean autoPlaying;
    @SuppressWarnings("rawtypes")
    private Adapter adapter;
    @SuppressWarnings("rawtypes")
    private Delegate delegate;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stopAutoPlay();
                if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
            }
        });
    }

    @SuppressWarnings("rawtypes")
    public void setPageAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("rawtypes")
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** Sets the item layout and the pages' models. */
    public void setData(int layoutResId, List<?> data) {
        this.itemLayoutId = layoutResId;
        setData(data);
    }

    /** Replaces the pages' models, keeping the item layout. */
    public void setData(List<?> data) {
        models.clear();
        if (data != null) models.addAll(data);
        viewPager.setAdapter(new PageAdapter());
    }

    /** Binds every page again with its current model. */
    public void notifyDataSetChanged() {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /** Moves to the next page, wrapping from the last to the first. */
    public void nextPage() {
        autoPlaying = false;
        if (models.size() > 1) {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % models.size(), true);
        }
    }

    /** Moves on to the next page once the interval has passed. */
    public void startAutoPlay() {
        stopAutoPlay();
        autoPlaying = true;
        handler.postDelayed(autoPlayStep, AUTO_PLAY_INTERVAL_MS);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(autoPlayStep);
    }

    /** Whether an auto-play step is waiting to move on. */
    public boolean isAutoPlaying() {
        return autoPlaying;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt on every notifyDataSetChanged, so each is filled again.
            return POSITION_NONE;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = LayoutInflater.from(getContext()).inflate(itemLayoutId, container, false);
            Object model = models.get(position);
            itemView.setOnClickListener(v -> {
                if (delegate != null) delegate.onBannerItemClick(BGABanner.this, v, model, position);
            });
            container.addView(itemView);
            if (adapter != null) adapter.fillBannerItem(BGABanner.this, itemView, model, position);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
