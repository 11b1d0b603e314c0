// Stand-in for XRecyclerView (cn.droidlover.xrecyclerview, limedroid/XRecyclerView): wraps the
// list's own adapter and adds header views before and footer views after its items.
package cn.droidlover.xrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class XRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 0x10000;

    private final RecyclerView.Adapter adapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    public XRecyclerAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderSize(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderSize(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderSize(), itemCount);
            }
        });
    }

    /** The list's own adapter. */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public int getHeaderSize() {
        return headerViews.size();
    }

    public int getFooterSize() {
        return footerViews.size();
    }

    public int getDataCount() {
        return adapter.getItemCount();
    }

    public boolean isHeaderOrFooter(int position) {
        return position < getHeaderSize() || position >= getHeaderSize() + getDataCount();
    }

    boolean addHeadView(View view) {
        if (headerViews.contains(view)) {
            return false;
        }
        headerViews.add(view);
        notifyItemInserted(getHeaderSize() - 1);
        return true;
    }

    boolean addFootView(View view) {
        if (footerViews.contains(view)) {
            return false;
        }
        footerViews.add(view);
        notifyItemInserted(getItemCount() - 1);
        return true;
    }

    boolean removeFootView(View view) {
        int index = footerViews.indexOf(view);
        if (index < 0) {
            return false;
        }
        footerViews.remove(index);
        notifyItemRemoved(getHeaderSize() + getDataCount() + index);
        return true;
    }

    @Override
    public int getItemCount() {
        return getHeaderSize() + getDataCount() + getFooterSize();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderSize()) {
            return TYPE_HEADER + position;
        }
        int dataPosition = position - getHeaderSize();
        if (dataPosition < getDataCount()) {
            return adapter.getItemViewType(dataPosition);
        }
        return TYPE_FOOTER + dataPosition - getDataCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + getHeaderSize()) {
            return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + getFooterSize()) {
            return new FixedViewHolder(footerViews.get(viewType - TYPE_FOOTER));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FixedViewHolder)) {
            adapter.onBindViewHolder(holder, position - getHeaderSize());
        }
    }

    /** Holds a header or footer view, which spans the list's width. */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
