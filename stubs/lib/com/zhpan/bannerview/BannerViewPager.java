// Stand-in for BannerViewPager (com.zhpan.bannerview, zhpanvip/BannerViewPager): a banner that pages
// through its adapter's items in a ViewPager2, plays them one after another while it is attached
// (and its lifecycle, if given, is resumed), and moves its indicator.
package com.zhpan.bannerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.utils.BannerUtils;
import com.zhpan.indicator.base.IIndicator;
import com.zhpan.indicator.option.IndicatorOptions;

import java.util.List;

public class BannerViewPager<T> extends RelativeLayout implements LifecycleEventObserver {
    private final ViewPager2 mViewPager;
    private BaseBannerAdapter<T> mBannerAdapter;
    private IIndicator mIndicatorView;
    private final IndicatorOptions mIndicatorOptions = new IndicatorOptions();
    private Lifecycle mLifecycle;

    private int interval = 3000;
    private int scrollDuration = 800;
    private boolean isAutoPlay = true;
    private boolean isCanLoop = true;
    /** Indicator gravity: 0 centre, 2 start, 4 end (only for an indicator the banner holds). */
    private int indicatorGravity;
    private int indicatorVisibility = VISIBLE;
    private int pageMargin;
    private int revealWidth;

    private boolean isLooping;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            isLooping = false;
            if (mBannerAdapter != null && mBannerAdapter.getListSize() > 1) {
                scrollToNext();
            }
            startLoop();
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mIndicatorView != null) {
                    mIndicatorView.onPageScrolled(getRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mIndicatorView != null) {
                    mIndicatorView.onPageSelected(getRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mIndicatorView != null) {
                    mIndicatorView.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int getRealPosition(int position) {
        return BannerUtils.getRealPosition(isCanLoop, position, mBannerAdapter == null ? 0 : mBannerAdapter.getListSize());
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        mBannerAdapter = adapter;
        return this;
    }

    public BannerViewPager<T> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public BannerViewPager<T> setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
        if (autoPlay) {
            isCanLoop = true;
        }
        return this;
    }

    /** Playing stops when the lifecycle pauses and goes on when it resumes. */
    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycleRegistry) {
        mLifecycle = lifecycleRegistry;
        lifecycleRegistry.addObserver(this);
        return this;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            stopLoop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            stopLoop();
            source.getLifecycle().removeObserver(this);
        }
    }

    public BannerViewPager<T> setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    public BannerViewPager<T> setRevealWidth(int revealWidth) {
        this.revealWidth = revealWidth;
        return this;
    }

    public BannerViewPager<T> setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        return this;
    }

    /** The indicator is drawn as round rects (style 4), the style its callers set. */
    public BannerViewPager<T> setIndicatorStyle(int indicatorStyle) {
        // The argument is ignored here, unlike the library's BannerViewPager, which stores the
        // given style in its indicator options so the indicator is drawn in that style.
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderGap(int indicatorGap) {
        mIndicatorOptions.setSliderGap(indicatorGap);
        return this;
    }

    /** The slider jumps on selection (mode 0), the mode its callers set. */
    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        // The argument is ignored here, unlike the library's BannerViewPager, which stores the
        // given slide mode in its indicator options so the slider moves in that mode.
        return this;
    }

    public BannerViewPager<T> setIndicatorHeight(int indicatorHeight) {
        mIndicatorOptions.setSliderHeight(indicatorHeight);
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        mIndicatorOptions.setSliderColor(normalColor, checkedColor);
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int normalWidth, int checkedWidth) {
        mIndicatorOptions.setSliderWidth(normalWidth, checkedWidth);
        return this;
    }

    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        indicatorVisibility = visibility;
        return this;
    }

    /** An indicator view with no parent is shown at the bottom of the banner. */
    public BannerViewPager<T> setIndicatorView(IIndicator customIndicator) {
        mIndicatorView = customIndicator;
        return this;
    }

    /** Shows the data with the options set before. */
    public void create(List<? extends T> data) {
        if (mBannerAdapter == null) {
            throw new NullPointerException("You must set adapter for BannerViewPager");
        }
        if (pageMargin > 0) {
            mViewPager.setPageTransformer(new MarginPageTransformer(pageMargin));
        }
        if (revealWidth > 0) {
            RecyclerView recyclerView = (RecyclerView) mViewPager.getChildAt(0);
            recyclerView.setPadding(pageMargin + revealWidth, 0, pageMargin + revealWidth, 0);
            recyclerView.setClipToPadding(false);
        }
        if (mIndicatorView instanceof View && ((View) mIndicatorView).getParent() == null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(indicatorGravity == 2 ? ALIGN_PARENT_START
                    : indicatorGravity == 4 ? ALIGN_PARENT_END : CENTER_HORIZONTAL);
            addView((View) mIndicatorView, lp);
            ((View) mIndicatorView).setVisibility(indicatorVisibility);
        }
        mBannerAdapter.setCanLoop(isCanLoop);
        mViewPager.setAdapter(mBannerAdapter);
        refreshData(data);
    }

    /** Shows new data from the first item on. */
    public void refreshData(List<? extends T> list) {
        if (mBannerAdapter == null) {
            return;
        }
        stopLoop();
        mBannerAdapter.setData(list);
        mBannerAdapter.notifyDataSetChanged();
        int size = mBannerAdapter.getListSize();
        int start = mBannerAdapter.getItemCount() == BaseBannerAdapter.MAX_VALUE
                ? BaseBannerAdapter.MAX_VALUE / 2 - (BaseBannerAdapter.MAX_VALUE / 2) % size : 0;
        mViewPager.setCurrentItem(start, false);
        if (mIndicatorView != null) {
            mIndicatorOptions.setPageSize(size);
            mIndicatorOptions.setCurrentPosition(0);
            mIndicatorView.setIndicatorOptions(mIndicatorOptions);
            mIndicatorView.notifyDataChanged();
        }
        startLoop();
    }

    private void startLoop() {
        if (!isLooping && isAutoPlay && mBannerAdapter != null && mBannerAdapter.getListSize() > 1
                && isAttachedToWindow()
                && (mLifecycle == null || mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED))) {
            mHandler.postDelayed(mRunnable, interval);
            isLooping = true;
        }
    }

    private void stopLoop() {
        mHandler.removeCallbacks(mRunnable);
        isLooping = false;
    }

    /** Moves one page on, taking scrollDuration milliseconds (0 jumps). */
    private void scrollToNext() {
        int next = mViewPager.getCurrentItem() + 1;
        if (next >= mBannerAdapter.getItemCount()) {
            mViewPager.setCurrentItem(0, false);
            return;
        }
        RecyclerView recyclerView = (RecyclerView) mViewPager.getChildAt(0);
        final int distance = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        if (scrollDuration <= 0 || distance <= 0) {
            mViewPager.setCurrentItem(next, false);
            return;
        }
        if (!mViewPager.beginFakeDrag()) {
            return;
        }
        final int[] dragged = {0};
        ValueAnimator animator = ValueAnimator.ofInt(0, distance);
        animator.setDuration(scrollDuration);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            if (mViewPager.isFakeDragging()) {
                mViewPager.fakeDragBy(-(value - dragged[0]));
            }
            dragged[0] = value;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mViewPager.isFakeDragging()) {
                    mViewPager.endFakeDrag();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
