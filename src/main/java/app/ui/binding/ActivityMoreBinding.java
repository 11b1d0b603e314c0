/*
 * Binds the activity_more layout, whose root must be a RelativeLayout. inflate builds the tree and
 * passes its root to bind, which requires the back button, divider, list and title views in that
 * order. The first null lookup ends in a NullPointerException naming its ID; otherwise the
 * returned binding keeps every child except the divider.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class ActivityMoreBinding {

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final XRecyclerView listView;

    @NonNull
    public final TextView titleText;

    // The divider is only checked for presence and is not kept.
    public ActivityMoreBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBack,
            @NonNull ImageView ivDivider, @NonNull XRecyclerView rvList,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.backButton = ivBack;
        this.listView = rvList;
        this.titleText = tvTitle;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMoreBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false flag, so this form never reaches parent.addView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_more, parent, false);
        // Requires a non-null parent when true; the root is attached before bind, so it stays
        // attached if bind throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMoreBinding bind(@NonNull View rootView) {
        int id;
        ImageView ivBack = ViewFinder.requireViewById(rootView, R.id.iv_back);
        if (ivBack != null) {
            ImageView ivDivider = ViewFinder.requireViewById(rootView, R.id.iv_divider);
            if (ivDivider != null) {
                XRecyclerView rvList = ViewFinder.requireViewById(rootView, R.id.rv_list);
                if (rvList != null) {
                    TextView tvTitle = ViewFinder.requireViewById(rootView, R.id.tv_title);
                    if (tvTitle != null) {
                        // The root is cast only here, after all four lookups, so a root of another
                        // type fails with ClassCastException only once every child was found.
                        return new ActivityMoreBinding((RelativeLayout) rootView, ivBack, ivDivider, rvList, tvTitle);
                    }
                    id = R.id.tv_title;
                } else {
                    id = R.id.rv_list;
                }
            } else {
                id = R.id.iv_divider;
            }
        } else {
            id = R.id.iv_back;
        }
        // Example: with both rv_list and tv_title absent, only rv_list is named, since tv_title is
        // never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
