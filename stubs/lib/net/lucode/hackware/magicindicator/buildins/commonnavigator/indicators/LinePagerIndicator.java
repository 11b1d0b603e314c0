// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, hackware1993/MagicIndicator):
// a rounded line of a set width, centred under the selected title, that slides with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is lineWidth wide, centred under the title: the one mode drawn. */
    public static final int MODE_EXACTLY = 2;

    /**
     * Defaults to MODE_EXACTLY, not the library's MODE_MATCH_EDGE; setMode is stored but drawing
     * always uses the exact width.
     */
    private int mMode = MODE_EXACTLY;
    /**
     * Height and width start at 0, not the library's 3dp and 10dp.
     */
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private List<PositionData> mPositionDataList;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty() || position < 0) {
            return;
        }
        int last = mPositionDataList.size() - 1;
        PositionData current = mPositionDataList.get(Math.min(last, position));
        PositionData next = mPositionDataList.get(Math.min(last, position + 1));
        float left = current.horizontalCenter() - mLineWidth / 2;
        float nextLeft = next.horizontalCenter() - mLineWidth / 2;
        mLineRect.left = left + (nextLeft - left) * positionOffset;
        mLineRect.right = mLineRect.left + mLineWidth;
        mLineRect.top = getHeight() - mLineHeight;
        mLineRect.bottom = getHeight();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return mRoundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    /** The line's colour: the first given (callers give one). */
    public void setColors(Integer... colors) {
        // Ignores further colours, which the library blends between while scrolling.
        mPaint.setColor(colors[0]);
    }
}
