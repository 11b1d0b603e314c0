package app.emulator

import android.content.Context
import android.graphics.Bitmap

object BlurUtils {

    /**
     * Blurs a mutable bitmap in place with a box blur of the given radius in pixels, run once
     * across and once down.
     */
    @JvmStatic
    fun blur(context: Context, bitmap: Bitmap, radius: Float) {
        val w = bitmap.width
        val h = bitmap.height
        val r = radius.toInt()
        if (w == 0 || h == 0 || r < 1) return
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        boxBlur(pixels, w, h, r, 1, w)
        boxBlur(pixels, h, w, r, w, 1)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    /**
     * Averages each pixel with its neighbours within r along one direction: `length` pixels a
     * `step` apart make one line, and `lines` lines start `lineStep` apart.
     */
    private fun boxBlur(pixels: IntArray, length: Int, lines: Int, r: Int, step: Int, lineStep: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            val start = l * lineStep
            for (i in 0 until length) line[i] = pixels[start + i * step]
            for (i in 0 until length) {
                var a = 0; var red = 0; var g = 0; var b = 0
                val from = maxOf(0, i - r)
                val to = minOf(length - 1, i + r)
                for (j in from..to) {
                    val c = line[j]
                    a += c ushr 24; red += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
                }
                val n = to - from + 1
                pixels[start + i * step] = ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }
}
