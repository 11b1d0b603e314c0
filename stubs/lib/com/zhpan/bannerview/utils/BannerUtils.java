// Stand-in for BannerViewPager (com.zhpan.bannerview, zhpanvip/BannerViewPager): its helpers.
package com.zhpan.bannerview.utils;

import android.content.res.Resources;

public class BannerUtils {
    public static int dp2px(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The data position shown at an adapter position (a looping banner repeats its data). */
    public static int getRealPosition(boolean isCanLoop, int position, int pageSize) {
        if (pageSize == 0) {
            return 0;
        }
        return isCanLoop ? position % pageSize : position;
    }
}
