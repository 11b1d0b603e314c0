// Stand-in for ViewPagerIndicator (com.zhpan.indicator, zhpanvip/viewpagerindicator): the base of
// indicator views; keeps the options and moves the position as the pager scrolls. Subclasses
// measure and draw.
package com.zhpan.indicator.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.option.IndicatorOptions;

public class BaseIndicatorView extends View implements IIndicator {
    protected IndicatorOptions mIndicatorOptions;

    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIndicatorOptions = new IndicatorOptions();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicatorOptions.getOrientation() == 1) {
            canvas.rotate(90f, getWidth() / 2f, getWidth() / 2f);
        } else if (mIndicatorOptions.getOrientation() == 2) {
            canvas.rotate(180f, getWidth() / 2f, getHeight() / 2f);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mIndicatorOptions.getSlideMode() == 0) {
            mIndicatorOptions.setCurrentPosition(position);
            mIndicatorOptions.setSlideProgress(0f);
            invalidate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int pageSize = getPageSize();
        if (mIndicatorOptions.getSlideMode() == 0 || pageSize <= 1) {
            return;
        }
        if (position % pageSize == pageSize - 1) {
            // From the last page back to the first: the slider jumps half way.
            mIndicatorOptions.setCurrentPosition(positionOffset < 0.5f ? position % pageSize : 0);
            mIndicatorOptions.setSlideProgress(0f);
        } else {
            mIndicatorOptions.setCurrentPosition(position % pageSize);
            mIndicatorOptions.setSlideProgress(positionOffset);
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setIndicatorOptions(IndicatorOptions options) {
        mIndicatorOptions = options;
    }

    public void setOrientation(int orientation) {
        mIndicatorOptions.setOrientation(orientation);
    }

    public int getPageSize() {
        return mIndicatorOptions.getPageSize();
    }

    public BaseIndicatorView setPageSize(int pageSize) {
        mIndicatorOptions.setPageSize(pageSize);
        return this;
    }

    public int getCurrentPosition() {
        return mIndicatorOptions.getCurrentPosition();
    }
}
