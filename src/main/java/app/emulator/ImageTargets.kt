/*
 * Glide image targets that paint a placeholder resource as the view's background while loading or
 * after a failure, and clear it once an image arrives or the load is cleared. They also fit the
 * view to the image. ScaledImageTarget resizes the view's layout params by a scale factor with an
 * optional cap, while CornerImageTarget sets a CornerImageView's aspect ratio from the image, kept
 * within bounds. The factory functions supply the default placeholder.
 */
package app.emulator

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import com.bumptech.glide.request.target.DrawableImageViewTarget

object ImageTargets {

    class ScaledImageTarget(private val placeholder: Int, private val ratio: Float, private val maxSize: Float, private val view: ImageView) : DrawableImageViewTarget(view) {

        override fun onLoadStarted(placeHolderDrawable: Drawable?) {
            super.onLoadStarted(placeHolderDrawable)
            view.setBackgroundResource(placeholder)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            view.setBackgroundResource(placeholder)
        }

        override fun onLoadCleared(drawable: Drawable?) {
            super.onLoadCleared(drawable)
            view.background = null
        }

        override fun setResource(resource: Drawable?) {
            super.setResource(resource)
            view.background = null
            // A ratio of exactly 1, the createTarget default, leaves the view's size untouched;
            // any other value scales both intrinsic sides by it.
            if (ratio != 1f) {
                if (resource != null) {
                    val w = resource.intrinsicWidth
                    val h = resource.intrinsicHeight
                    var rw = w * ratio
                    var rh = h * ratio
                    // A maxSize of zero or less, such as the default -1, turns the cap off; with
                    // the cap on, the longer scaled side is clamped and the other side follows the
                    // image's proportions.
                    if (maxSize > 0) {
                        val r = w.toFloat() / h.toFloat()
                        // For example, a 100x400 image at ratio 2 with maxSize 300 becomes 75x300,
                        // and a 400x100 one 300x75.
                        if (rh > maxSize && rh >= rw) {
                            rh = maxSize
                            rw = rh * r
                        } else if (rw > maxSize) {
                            rw = maxSize
                            rh = rw / r
                        }
                    }
                    // Assigning the params back, not only editing them, makes the view lay itself
                    // out again at the new size.
                    view.layoutParams = view.layoutParams.apply {
                        height = rh.toInt()
                        width = rw.toInt()
                    }
                }
            }
        }

    }

    class CornerImageTarget(private val placeholder: Int, private val ratio: Float, private val view: CornerImageView) : DrawableImageViewTarget(view) {

        override fun onLoadStarted(placeHolderDrawable: Drawable?) {
            super.onLoadStarted(placeHolderDrawable)
            view.setBackgroundResource(placeholder)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            view.setBackgroundResource(placeholder)
        }

        override fun onLoadCleared(drawable: Drawable?) {
            super.onLoadCleared(drawable)
            view.background = null
        }

        override fun setResource(resource: Drawable?) {
            // The aspect ratio is set before super.setResource so the image is drawn with the new
            // shape.
            if (ratio > 0 && view is CornerImageView) {
                if (resource != null) {
                    val w = resource.intrinsicWidth
                    val h = resource.intrinsicHeight
                    val r = w.toFloat() / h.toFloat()
                    // ratio caps how far the shape may stray from square: with ratio 2, a 400x100
                    // image (r 4) gets 2, a 100x400 one (r 0.25) gets 0.5, and a 300x200 one keeps
                    // 1.5; a ratio of zero or less leaves the aspect ratio alone.
                    view.aspectRatio = if (r > ratio) {
                        ratio
                    } else if (r < 1f / ratio) {
                        1f / ratio
                    } else {
                        r
                    }
                }
            }
            super.setResource(resource)
            view.background = null
        }
    }

    fun createTarget(view: ImageView, placeholder: Int = R.mipmap.ic_placeholder, ratio: Float = 1f, maxSize: Float = -1f): DrawableImageViewTarget {
        return ScaledImageTarget(placeholder, ratio, maxSize, view)
    }

    fun createCornerTarget(view: CornerImageView, placeholder: Int = R.mipmap.ic_placeholder, ratio: Float): DrawableImageViewTarget {
        return CornerImageTarget(placeholder, ratio, view)
    }
}
