/*
 * Draws indicator sliders as rounded rectangles and fills each one whose paint is not in the
 * normal slider color with a horizontal gradient from startColor to endColor. It reads the parent
 * drawer's rectangle and paint by reflection and works on those same objects, so it always draws
 * whatever rectangle the parent has just set up.
 */
package app.emulator.download;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.zhpan.indicator.drawer.RectDrawer;
import com.zhpan.indicator.option.IndicatorOptions;

import app.emulator.ReflectUtil;

public class GradientRectDrawer extends RectDrawer {
    
    public final IndicatorOptions config;
    
    public final RectF rect;
    
    public final Paint paint;
    
    public final int startColor;
    
    public final int endColor;
    
    public GradientRectDrawer(IndicatorOptions config, int startColor, int endColor) {
        super(config);
        // The parent's rect and paint are private, so they are read by reflection.
        this.rect = (RectF) ReflectUtil.getFieldValue(this, "mRectF");
        this.paint = (Paint) ReflectUtil.getFieldValue(this, "mPaint");
        this.config = config;
        this.startColor = startColor;
        this.endColor = endColor;
    }
    
    @Override
    public void drawRoundRect(Canvas canvas, float rx, float ry) {
        // A paint color that differs from the normal slider color marks the selected slider. The
        // gradient runs from rect.left to rect.right, so it spans exactly that slider's width.
        if (paint.getColor() != config.getNormalSliderColor()) {
            paint.setShader(
                    new LinearGradient(rect.left, 0, rect.right, 0, startColor, endColor,
                            Shader.TileMode.MIRROR));
        }
        canvas.drawRoundRect(rect, rx, ry, paint);
        // The paint is shared with the parent, so the shader is cleared after each draw; otherwise
        // later normal sliders would also get the gradient.
        paint.setShader(null);
    }
}
