// Stand-in for ViewPagerIndicator (com.zhpan.indicator, zhpanvip/viewpagerindicator): the base of
// indicator views; keeps the options and moves the position as a page is selected. Subclasses
// measure and draw.
package com.zhpan.indicator.base;

import android.content.Context;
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
    public void onPageSelected(int position) {
        mIndicatorOptions.setCurrentPosition(position);
        invalidate();
    }

    /** The slider jumps on selection, so a scroll moves nothing. */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
