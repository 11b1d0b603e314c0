package app.emulator

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts dp and sp to pixels with the display metrics of the given context, or of the system
 * when the context is null. The forms dpToPx, dp2px, dp and vp2px are the same conversion.
 */
object DensityUtils {

    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Float {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Float = dpToPx(context, dp)

    @JvmStatic
    fun dp(context: Context?, dp: Float): Float = dpToPx(context, dp)

    @JvmStatic
    fun vp2px(context: Context?, dp: Float): Float = dpToPx(context, dp)

    @JvmStatic
    fun spToPx(context: Context?, sp: Float): Float {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)
    }
}

fun Context.dpToPx(dp: Float): Float = DensityUtils.dpToPx(this, dp)

fun Context.spToPx(sp: Float): Float = DensityUtils.spToPx(this, sp)
