// Stand-in for ViewPagerIndicator (com.zhpan.indicator, zhpanvip/viewpagerindicator): reads an
// indicator's layout attributes into its options.
package com.zhpan.indicator.option;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;

public class AttrsController {
    /**
     * The library's own vpi_* attributes are not declared in this build, so an indicator inflated
     * from a layout gets their default values.
     */
    public static void initAttrs(Context context, AttributeSet attrs, IndicatorOptions indicatorOptions) {
        if (attrs == null) {
            return;
        }
        float radius = 8 * Resources.getSystem().getDisplayMetrics().density;
        indicatorOptions.setCheckedSliderColor(Color.parseColor("#6C6D72"));
        indicatorOptions.setNormalSliderColor(Color.parseColor("#8C18171C"));
        indicatorOptions.setSliderWidth(radius * 2, radius * 2);
    }
}
