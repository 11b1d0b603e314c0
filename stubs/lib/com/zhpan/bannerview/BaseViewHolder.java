// Stand-in for BannerViewPager (com.zhpan.bannerview, zhpanvip/BannerViewPager): the holder of one
// banner page.
package com.zhpan.bannerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** Binding may be done here, when the adapter's bindData hands it on. */
    public void bindData(T data, int position, int pageSize) {
    }
}
