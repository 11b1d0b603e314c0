// Stand-in for XRecyclerView (cn.droidlover.xrecyclerview, limedroid/XRecyclerView): the default
// load-more footer, showing "loading" while a page loads and "no more" after the last page.
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleLoadMoreFooter extends LinearLayout {
    private final TextView tvMsg;
    private final ProgressBar progressBar;

    public SimpleLoadMoreFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        tvMsg = new TextView(context);
        tvMsg.setPadding(padding / 2, 0, 0, 0);
        addView(tvMsg);
        setVisibility(GONE);
    }

    // A hidden footer takes no room at the end of the list.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getVisibility() == GONE) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void onLoading() {
        setVisibility(VISIBLE);
        tvMsg.setText("加载中");
        progressBar.setVisibility(VISIBLE);
    }

    public void onLoadFinish(boolean hasMore) {
        if (hasMore) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            tvMsg.setText("没有更多数据");
            progressBar.setVisibility(GONE);
        }
    }
}
