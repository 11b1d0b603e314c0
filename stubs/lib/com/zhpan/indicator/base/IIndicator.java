// Stand-in for ViewPagerIndicator (com.zhpan.indicator, zhpanvip/viewpagerindicator), the
// indicator library BannerViewPager uses: an indicator view that follows a pager.
package com.zhpan.indicator.base;

import androidx.viewpager.widget.ViewPager;

import com.zhpan.indicator.option.IndicatorOptions;

public interface IIndicator extends ViewPager.OnPageChangeListener {
    void notifyDataChanged();

    void setIndicatorOptions(IndicatorOptions options);
}
