// Stand-in for XRecyclerView (cn.droidlover.xrecyclerview, limedroid/XRecyclerView): a RecyclerView
// with header views, a load-more footer, paging (scrolling to the end asks the listener for the
// next page while current < total; the page ends with setPage or when its items arrive) and refresh
// through the same listener.
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {
    private XRecyclerAdapter adapter;
    private OnRefreshAndLoadMoreListener onRefreshAndLoadMoreListener;
    private SimpleLoadMoreFooter loadMoreView;
    private int currentPage = 1;
    private int totalPage = 1;
    // Set when the next page has been asked for; cleared by setPage or by the page's items arriving.
    private boolean loadMore;
    // A page arrives as a change of the list's own adapter: the list moves on to it.
    private final AdapterDataObserver pageObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            onPageArrived();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onPageArrived();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        if (adapter == null || loadMore || currentPage >= totalPage
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // The last item of the list's own adapter has come into view.
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (lastVisible >= adapter.getHeaderSize() + adapter.getDataCount() - 1) {
            loadMore = true;
            if (loadMoreView != null) {
                loadMoreView.onLoading();
            }
            if (onRefreshAndLoadMoreListener != null) {
                onRefreshAndLoadMoreListener.onLoadMore(currentPage + 1);
            }
        }
    }

    private void onPageArrived() {
        if (loadMore) {
            setPage(currentPage + 1, totalPage);
        }
    }

    /** Wraps the adapter in an XRecyclerAdapter, which holds the headers and the footer. */
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            return;
        }
        if (!(adapter instanceof XRecyclerAdapter)) {
            adapter = new XRecyclerAdapter(adapter);
        }
        if (this.adapter != null) {
            this.adapter.getAdapter().unregisterAdapterDataObserver(pageObserver);
        }
        this.adapter = (XRecyclerAdapter) adapter;
        this.adapter.getAdapter().registerAdapterDataObserver(pageObserver);
        if (loadMoreView != null) {
            this.adapter.addFootView(loadMoreView);
        }
        super.setAdapter(adapter);
    }

    @Override
    public XRecyclerAdapter getAdapter() {
        return adapter;
    }

    public XRecyclerView verticalLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        return this;
    }

    /** A line of the given colour and thickness under every item. */
    public XRecyclerView horizontalDivider(@ColorRes int colorRes, @DimenRes int dimenRes) {
        setItemAnimator(new DefaultItemAnimator());
        setHasFixedSize(true);
        final int size = getResources().getDimensionPixelSize(dimenRes);
        final Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull State state) {
                if (!isHeaderOrFooter(parent, view)) {
                    outRect.set(0, 0, 0, size);
                }
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (!isHeaderOrFooter(parent, child)) {
                        int top = child.getBottom() + ((LayoutParams) child.getLayoutParams()).bottomMargin;
                        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                                top + size, paint);
                    }
                }
            }
        });
        return this;
    }

    private static boolean isHeaderOrFooter(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        return position == NO_POSITION || parent.getAdapter() instanceof XRecyclerAdapter
                && ((XRecyclerAdapter) parent.getAdapter()).isHeaderOrFooter(position);
    }

    public boolean addHeaderView(View view) {
        if (view == null || adapter == null) {
            return false;
        }
        return adapter.addHeadView(view);
    }

    /** Adds the default load-more footer. */
    public void useDefLoadMoreView() {
        if (loadMoreView != null && adapter != null) {
            adapter.removeFootView(loadMoreView);
        }
        loadMoreView = new SimpleLoadMoreFooter(getContext());
        if (adapter != null) {
            adapter.addFootView(loadMoreView);
        }
    }

    /** Pages loaded so far and pages in all; the list asks for more while current < total. */
    public void setPage(int currentPage, int totalPage) {
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        loadMore = false;
        if (loadMoreView != null) {
            loadMoreView.onLoadFinish(totalPage > currentPage);
        }
    }

    /** Back to page 1 and asks the listener for it. */
    public void onRefresh() {
        currentPage = 1;
        if (onRefreshAndLoadMoreListener != null) {
            onRefreshAndLoadMoreListener.onRefresh();
        }
    }

    /** Asks the listener to reload. */
    public void refreshData() {
        if (onRefreshAndLoadMoreListener != null) {
            onRefreshAndLoadMoreListener.onRefresh();
        }
    }

    public XRecyclerView setOnRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener onRefreshAndLoadMoreListener) {
        this.onRefreshAndLoadMoreListener = onRefreshAndLoadMoreListener;
        return this;
    }

    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore(int page);
    }
}
