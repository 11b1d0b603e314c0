/*
 * Wraps a layout whose FrameLayout root holds an XRecyclerView list and a SwipeRefreshLayout.
 * inflate expands R.layout.layout_late_init_recycler_view and may attach it. bind then looks up
 * rv_list and then srl_list, and either returns all three views together or throws naming the
 * first ID that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class LateInitRecyclerBinding {

    public final FrameLayout rootView;

    public final XRecyclerView rvList;

    public final SwipeRefreshLayout srlList;

    public LateInitRecyclerBinding(FrameLayout rootView, XRecyclerView rvList,
                                   SwipeRefreshLayout srlList) {
        this.rootView = rootView;
        this.rvList = rvList;
        this.srlList = srlList;
    }


    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent and does not attach, so the root gets no layout params from a parent at
     * inflation.
     */
    public static LateInitRecyclerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null whenever attachToParent is true, since addView is called on it
     * directly.
     */
    public static LateInitRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                  boolean attachToParent) {
        // The inflater does not attach. parent only supplies layout params, and addView below does
        // the attaching.
        View root = inflater.inflate(R.layout.layout_late_init_recycler_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LateInitRecyclerBinding bind( View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // id keeps the ID of the lookup in progress, so a break leaves behind exactly the one that
        // failed.
        missingId: {
            id = R.id.rv_list;
            XRecyclerView rvList = ViewFinder.findChild(rootView, id);
            if (rvList == null) {
                break missingId;
            }

            id = R.id.srl_list;
            SwipeRefreshLayout srlList = ViewFinder.findChild(rootView, id);
            if (srlList == null) {
                break missingId;
            }

            // The root is cast to FrameLayout here; a root of another type passes both lookups and
            // then throws ClassCastException.
            return new LateInitRecyclerBinding((FrameLayout) rootView, rvList, srlList);
        }
        // If rv_list is found but srl_list is not, id holds R.id.srl_list here and its full
        // resource name is used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
