// Stand-in for ViewPagerIndicator (com.zhpan.indicator, zhpanvip/viewpagerindicator): draws the
// sliders as rounded rectangles, the checked one in the checked width and colour.
package com.zhpan.indicator.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.zhpan.indicator.option.IndicatorOptions;

public class RectDrawer extends BaseDrawer {
    // Read by name (reflection) from outside: keep the name.
    RectF mRectF = new RectF();

    public RectDrawer(IndicatorOptions indicatorOptions) {
        super(indicatorOptions);
    }

    @Override
    public void onDraw(Canvas canvas) {
        IndicatorOptions options = mIndicatorOptions;
        int pageSize = options.getPageSize();
        if (pageSize <= 1) {
            return;
        }
        float height = options.getSliderHeight();
        float gap = options.getSliderGap();
        int current = options.getCurrentPosition();
        float left = 0;
        for (int i = 0; i < pageSize; i++) {
            boolean checked = i == current;
            float width = checked ? maxWidth : minWidth;
            mPaint.setColor(checked ? options.getCheckedSliderColor() : options.getNormalSliderColor());
            mRectF.set(left, 0, left + width, height);
            drawRoundRect(canvas, height, height);
            left += width + gap;
        }
    }

    /** Draws the slider in mRectF with mPaint. */
    protected void drawRoundRect(Canvas canvas, float rx, float ry) {
        canvas.drawRoundRect(mRectF, rx, ry, mPaint);
    }
}
