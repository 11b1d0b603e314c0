// Stand-in for ViewPagerIndicator (com.zhpan.indicator, zhpanvip/viewpagerindicator): the drawer an
// indicator view measures and draws through; here every style is drawn as rounded rectangles.
package com.zhpan.indicator.drawer;

import android.graphics.Canvas;

import com.zhpan.indicator.option.IndicatorOptions;

public class DrawerProxy {
    private BaseDrawer mDrawer;

    public DrawerProxy(IndicatorOptions indicatorOptions) {
        mDrawer = new RectDrawer(indicatorOptions);
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public BaseDrawer.MeasureResult onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        return mDrawer.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onDraw(Canvas canvas) {
        mDrawer.onDraw(canvas);
    }

    public void setIndicatorOptions(IndicatorOptions indicatorOptions) {
        mDrawer = new RectDrawer(indicatorOptions);
    }
}
