// Stand-in for ViewPagerIndicator (com.zhpan.indicator, zhpanvip/viewpagerindicator): measures an
// indicator from its options; subclasses draw it.
package com.zhpan.indicator.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zhpan.indicator.option.IndicatorOptions;

public abstract class BaseDrawer {
    static final int INDICATOR_PADDING_ADDITION = 6;
    static final int INDICATOR_PADDING = 3;

    final IndicatorOptions mIndicatorOptions;
    private final MeasureResult mMeasureResult = new MeasureResult();
    float maxWidth;
    float minWidth;
    // Read by name (reflection) from outside: keep the name.
    Paint mPaint = new Paint();

    BaseDrawer(IndicatorOptions indicatorOptions) {
        mIndicatorOptions = indicatorOptions;
        mPaint.setAntiAlias(true);
    }

    public MeasureResult onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxWidth = Math.max(mIndicatorOptions.getNormalSliderWidth(), mIndicatorOptions.getCheckedSliderWidth());
        minWidth = Math.min(mIndicatorOptions.getNormalSliderWidth(), mIndicatorOptions.getCheckedSliderWidth());
        int pageSize = mIndicatorOptions.getPageSize();
        int width = (int) ((pageSize - 1) * mIndicatorOptions.getSliderGap() + maxWidth + (pageSize - 1) * minWidth)
                + INDICATOR_PADDING_ADDITION;
        int height = (int) mIndicatorOptions.getSliderHeight() + INDICATOR_PADDING;
        mMeasureResult.set(width, height);
        return mMeasureResult;
    }

    public abstract void onDraw(Canvas canvas);

    public class MeasureResult {
        private int measureWidth;
        private int measureHeight;

        void set(int measureWidth, int measureHeight) {
            this.measureWidth = measureWidth;
            this.measureHeight = measureHeight;
        }

        public int getMeasureWidth() {
            return measureWidth;
        }

        public int getMeasureHeight() {
            return measureHeight;
        }
    }
}
