/*
 * Paints bitmaps as three horizontally scrolling strips whose position is computed from wall-clock
 * time, with optional rounded corners for the whole view and for each icon. setData splits the
 * bitmaps into the strips. onAttachedToWindow fixes the time origin, and onDraw derives the scroll
 * from the time elapsed since then, so frames carry no running state. start and pause only decide
 * whether onDraw asks for another frame, so after a resume the strips jump to wherever the elapsed
 * time puts them. Icons have no size until onSizeChanged has set iconRect.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.customview.view.AbsSavedState
import com.xiawaninstall.tool.R
import app.emulator.download.RoundedCornerDrawer
import app.emulator.DensityUtils

class RecommendScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : View(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Filled by setData with one list per strip; while it is null, drawColumns draws nothing.
     */
    private var columns: Array<MutableList<Bitmap>>? = null
    private val columnCount = 3
    /**
     * Time origin of the scroll in milliseconds; zero means unset, and the first attach fills it.
     */
    var startTimestamp = 0L
    /**
     * Strip advance in icon cells per second, so one full cell passes every 10 seconds.
     */
    private val scrollSpeed = 0.1f

    private var playState = PlayState.PAUSED
    private var viewWidth = 0
    private var viewHeight = 0

    private val paint = Paint()
    /**
     * Icon bounds at the origin, a square 90% of a strip's height; empty until onSizeChanged sets
     * it.
     */
    private var iconRect = RectF()
    /**
     * cornerRadii is drawn over the whole view in draw; iconCornerRadii is drawn over each icon
     * while the strips are painted.
     */
    private val cornerRadii = RoundedCornerDrawer(0f, 0f, 0f, 0f)
    private val iconCornerRadii = RoundedCornerDrawer(0f, 0f, 0f, 0f)

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RecommendScrollView, defStyleAttr, defStyleRes)
            // Shared fallback, so one cornerRadius attribute sets all four corners and a
            // per-corner attribute overrides it; cornerRadius 8dp with topLeftRadius 0 gives 0 at
            // top left and 8dp elsewhere.
            val dr = a.getDimensionPixelSize(
                R.styleable.RecommendScrollView_cornerRadius, 0
            )
            // width and height are still zero at this point, so onSizeChanged rebuilds the path
            // once the view has a size.
            setCornerRadii(
                a.getDimensionPixelSize(
                    R.styleable.RecommendScrollView_topLeftRadius,
                    dr,
                ).toFloat(),
                a.getDimensionPixelSize(
                    R.styleable.RecommendScrollView_topRightRadius,
                    dr,
                ).toFloat(),
                a.getDimensionPixelSize(
                    R.styleable.RecommendScrollView_bottomRightRadius,
                    dr,
                ).toFloat(),
                a.getDimensionPixelSize(
                    R.styleable.RecommendScrollView_bottomLeftRadius,
                    dr,
                ).toFloat(),
            )

            setIconCornerRadius(
                a.getDimensionPixelSize(
                    R.styleable.RecommendScrollView_iconCornerRadius,
                    0
                ).toFloat()
            )
            a.recycle()
        }
    }

    private fun drawColumns(canvas: Canvas) {
        val columns = this.columns ?: return

        // Elapsed time as a fractional count of icon cells scrolled; 25 s elapsed gives 2.5.
        val offset =
            ((System.currentTimeMillis() - startTimestamp) / 1000.0f) * scrollSpeed

        // The whole part picks the bitmap at the center and the fraction becomes a pixel shift:
        // offset 2.5 with iconSize 50 advances the start index by 2 and moves the strip 25 px
        // left. When the fraction wraps to zero the start index grows by one, so the motion stays
        // continuous.
        val integer: Int = offset.toInt()
        // Integer division makes each strip a whole number of pixels tall; 150 px of content gives
        // 50.
        val iconSize: Float =
            ((viewHeight - paddingTop - paddingBottom) / columnCount).toFloat()
        val bitmapOffset = (offset - integer) * iconSize

        columns.forEachIndexed { index, bitmapList ->
            if (!bitmapList.isEmpty()) {
                val restoreCount = canvas.save()

                // Moves the origin to the top of this strip, so strips stack downward at iconSize
                // steps.
                canvas.translate(0f, paddingTop + index * iconSize)

                // Odd strips start half an icon width further along, staggering them against their
                // neighbours.
                drawColumn(
                    bitmapList, integer % bitmapList.size,
                    (if ((index and 1) == 1) iconRect.right / 2 else 0f)
                            + bitmapOffset, canvas, viewWidth.toFloat(), iconSize
                )

                canvas.restoreToCount(restoreCount)
            }
        }
    }

    /**
     * Fills a strip outward from its horizontal center, first rightward from startIndex, then
     * leftward from the item before it.
     */
    private fun drawColumn(
        bitmaps: List<Bitmap>, startIndex: Int, offset: Float,
        canvas: Canvas, width: Float, iconSize: Float,
    ) {
        drawNextItems(
            bitmaps, startIndex, offset, canvas,
            width, iconSize
        )
        drawPreviousItems(
            bitmaps, startIndex, offset, canvas,
            width, iconSize
        )
    }

    // region Draw items

    private fun drawNextItems(
        bitmaps: List<Bitmap>, startIndex: Int, offset: Float,
        canvas: Canvas, width: Float, iconSize: Float,
    ) {
        // extra is the 10% of the cell the icon does not fill; half goes on each side to center
        // it, 2.5 px for a 50 px cell.
        val extra = iconSize - iconRect.bottom
        val halfExtra = extra / 2
        val restoreCount = canvas.save()
        // Starts at the center, moved left by the scroll shift, so the item at startIndex crosses
        // the center as offset grows.
        canvas.translate(width / 2 + halfExtra - offset, 0f + halfExtra)

        val maxSize = bitmaps.size
        var index = -1
        // Keeps drawing until index reaches a full view width; for width 300 and iconSize 50 it
        // draws indices 0 to 6, which still covers the right half after the shift.
        while (index * iconSize < width) {
            index += 1
            val bitmap = bitmaps[(startIndex + index) % maxSize]
            canvas.drawBitmap(bitmap, null, iconRect, paint)
            if (iconCornerRadii.hasRadius()) {
                iconCornerRadii.draw(canvas)
            }
            canvas.translate(iconSize, 0f)
        }
        canvas.restoreToCount(restoreCount)
    }

    private fun drawPreviousItems(
        bitmaps: List<Bitmap>, startIndex: Int, offset: Float,
        canvas: Canvas, width: Float, iconSize: Float,
    ) {
        val extra = iconSize - iconRect.bottom
        val halfExtra = extra / 2
        val restoreCount = canvas.save()
        // One cell left of where drawNextItems began, so the first earlier item sits right before
        // startIndex.
        canvas.translate(width / 2 + halfExtra - offset - iconSize, 0f + halfExtra)

        val maxSize = bitmaps.size
        var index = 0
        while (index * iconSize < width) {
            index += 1
            // mod, unlike %, stays non-negative: startIndex 0 with 4 bitmaps and index 1 picks 3.
            val bitmap = bitmaps[(startIndex - index).mod(maxSize)]
            canvas.drawBitmap(bitmap, null, iconRect, paint)
            if (iconCornerRadii.hasRadius()) {
                iconCornerRadii.draw(canvas)
            }
            canvas.translate(-iconSize, 0f)
        }
        canvas.restoreToCount(restoreCount)
    }

    // endregion

    override fun draw(canvas: Canvas) {
        // The content is drawn into an offscreen layer the size of the view, and cornerRadii draws
        // into the same layer before restore merges it back.
        super.draw(canvas.apply {
            saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        })
        cornerRadii.draw(canvas)
        canvas.restore()
    }

    private fun setCornerRadii(
        topLeft: Float, topRight: Float,
        bottomRight: Float, bottomLeft: Float,
    ) {
        cornerRadii.radiusTopLeft = topLeft
        cornerRadii.radiusTopRight = topRight
        cornerRadii.radiusBottomLeft = bottomLeft
        cornerRadii.radiusBottomRight = bottomRight
        cornerRadii.updatePath(width, height)
    }

    fun setData(bitmaps: List<Bitmap>) {
        // With fewer bitmaps than strips, the input is ignored and the current columns stay.
        if (bitmaps.size < columnCount) return

        val columns = Array<MutableList<Bitmap>>(columnCount) { ArrayList() }

        // For 10 bitmaps over 3 columns the quotient is 3 and mod is 1, giving columns of 4, 3 and
        // 3.
        val quotient = bitmaps.size / columnCount
        // mod is decremented after each test, so only the first mod strips get an extra bitmap.
        var mod = bitmaps.size % columnCount
        var pointer = 0
        repeat(columnCount) { index ->
            // 前 mod 列各多分一个
            val end = pointer + (quotient - 1
                    + (if (mod-- > 0) 1 else 0))
            // subList's end is exclusive, hence end + 1; addAll copies the references into a new
            // list, so later changes to the caller's list do not reach the strips.
            columns[index].addAll(
                bitmaps.subList(
                    pointer, end + 1
                )
            )
            pointer = end + 1
        }
        // No redraw is requested here, so new strips appear on the next frame.
        this.columns = columns
    }

    fun start() {
        playState = PlayState.RUNNING
        // onDraw stopped asking for frames while paused, so one is asked for here.
        invalidate()
    }

    /**
     * Only clears the state: onDraw stops requesting frames after the one already queued, and the
     * time origin keeps running.
     */
    fun pause() {
        playState = PlayState.PAUSED
    }

    // region Dispatch draw and sizes

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Set only once, so reattaching, or a timestamp restored earlier, keeps the strips'
        // position continuous.
        if (startTimestamp == 0L) {
            startTimestamp = System.currentTimeMillis()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The icon corner drawing is composited with the icons in an offscreen layer before that
        // layer merges into the canvas.
        if (iconCornerRadii.hasRadius()) {
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            drawColumns(canvas)
            canvas.restore()
        } else {
            drawColumns(canvas)
        }

        if (playState == PlayState.RUNNING) {
            postInvalidateOnAnimation()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var viewHeight = MeasureSpec.getSize(heightMeasureSpec)

        // Any height that is not exact uses 150dp, capped by the limit; a zero size, as an
        // unspecified spec often gives, takes the full 150dp.
        if (heightMode != MeasureSpec.EXACTLY) {
            val defaultHeight = DensityUtils.dp2px(context, 150f).toInt()
            viewHeight = if (viewHeight == 0) defaultHeight else {
                viewHeight.coerceAtMost(defaultHeight)
            }
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            // Width is capped at twice the height; AT_MOST 1080 with a 450 px height measures 900.
            viewWidth = viewWidth.coerceAtMost(viewHeight * 2)
        }
        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        when (state) {
            is SavedState -> {
                // Restoring the timestamp resumes the scroll at the same position instead of at
                // zero.
                startTimestamp = state.timestamp
                playState = state.savedPlayState
                // After process death the columns come back null and setData's are kept.
                columns = state.savedColumns ?: columns
                super.onRestoreInstanceState(state.superState)
            }
            else -> {
                super.onRestoreInstanceState(state)
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // SavedState.writeToParcel writes only the superstate, so the other fields travel only on
        // this in-memory object.
        return super.onSaveInstanceState()!!.let {
            SavedState(it).apply {
                timestamp = startTimestamp
                savedPlayState = playState
                savedColumns = columns
            }
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        if (viewWidth != width) {
            viewWidth = width
        }
        run {
            cornerRadii.updatePath(width, height)
            if (viewHeight == height) {
                // A return inside the inline run leaves onSizeChanged itself, which skips the icon
                // recalculation when only the width changed.
                return
            }
            viewHeight = height

            // A 450 px height with no padding gives strips of 150 and icons of 135.
            val childSize = ((height - paddingTop - paddingBottom) / columnCount) * 0.9f
            iconRect.set(0f, 0f, childSize, childSize)
            iconCornerRadii.updatePath(childSize.toInt(), childSize.toInt())
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Any state other than VISIBLE stops the frame requests.
        when (visibility) {
            VISIBLE -> start()
            else -> pause()
        }
    }

    // endregion

    // region Getter and setters

    fun setCornerRadius(radius: Float) = setCornerRadii(radius, radius, radius, radius)

    /**
     * The order is top-left, top-right, bottom-right, bottom-left, as getCornerRadius returns;
     * fewer than four elements throws.
     */
    fun setCornerRadius(radius: FloatArray) = setCornerRadii(
        radius[0], radius[1], radius[2], radius[3]
    )

    fun getCornerRadius(): FloatArray = floatArrayOf(
        cornerRadii.radiusTopLeft,
        cornerRadii.radiusTopRight,
        cornerRadii.radiusBottomRight,
        cornerRadii.radiusBottomLeft,
    )

    fun setIconCornerRadius(radius: Float) {
        iconCornerRadii.radiusTopLeft = radius
        iconCornerRadii.radiusTopRight = radius
        iconCornerRadii.radiusBottomLeft = radius
        iconCornerRadii.radiusBottomRight = radius
    }

    // endregion

    internal enum class PlayState : Parcelable {

        RUNNING,
        PAUSED;

        override fun describeContents(): Int = 0

        /**
         * Written by name and read back with valueOf, which throws for a name that is not a
         * constant.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PlayState> {
                override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)

                override fun newArray(size: Int): Array<PlayState?> = arrayOfNulls(size)
            }
        }
    }

    internal class SavedState(private val superStateParcel: Parcelable) : AbsSavedState(superStateParcel) {
        var timestamp: Long = 0
        var savedPlayState = PlayState.PAUSED
        var savedColumns: Array<MutableList<Bitmap>>? = null

        override fun writeToParcel(out: Parcel, flags: Int) {
            // A SavedState built by CREATOR carries timestamp 0, PAUSED and null columns.
            out.writeParcelable(superStateParcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel) = SavedState(
                    source.readParcelable<Parcelable>(SavedState::class.java.classLoader)!!
                )

                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }
}
