/*
 * Binds four child views of a ConstraintLayout-rooted tree to fields, with bind as the only entry
 * point. bind looks them up in a fixed order and throws a NullPointerException naming the first
 * null one. Otherwise it casts the root and builds the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.RecommendScrollView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * Has no getRoot and no inflate, so a caller inflates the tree itself and keeps its own reference
 * to the root.
 */
public final class RecommendScrollBinding {

    @NonNull
    public final CornerImageView bgImage;

    @NonNull
    public final RecommendScrollView previewScroll;

    @NonNull
    public final NestedScrollView stubScroll;

    @NonNull
    public final TextView titleText;

    // The root layout is not kept.
    public RecommendScrollBinding(@NonNull ConstraintLayout rootView,
            @NonNull CornerImageView ivRecommendScrollBg,
            @NonNull RecommendScrollView rsvRecommendScrollPreview,
            @NonNull NestedScrollView svRecommendScrollStub, @NonNull TextView tvTitle) {
        // Nothing is null-checked; each field takes its argument as passed.
        this.bgImage = ivRecommendScrollBg;
        this.previewScroll = rsvRecommendScrollPreview;
        this.stubScroll = svRecommendScrollStub;
        this.titleText = tvTitle;
    }

    @NonNull
    public static RecommendScrollBinding bind(@NonNull View rootView) {
        // Set on each failing path and read by the single throw at the end.
        int id;
        CornerImageView ivRecommendScrollBg = ViewFinder.requireViewById(rootView, R.id.iv_recommend_scroll_bg);
        if (ivRecommendScrollBg != null) {
            RecommendScrollView rsvRecommendScrollPreview = ViewFinder.requireViewById(rootView, R.id.rsv_recommend_scroll_preview);
            if (rsvRecommendScrollPreview != null) {
                NestedScrollView svRecommendScrollStub = ViewFinder.requireViewById(rootView, R.id.sv_recommend_scroll_stub);
                if (svRecommendScrollStub != null) {
                    TextView tvTitle = ViewFinder.requireViewById(rootView, R.id.tv_title);
                    if (tvTitle != null) {
                        // The cast runs after all four lookups, so a non-ConstraintLayout root
                        // throws ClassCastException here even though the object drops the root.
                        return new RecommendScrollBinding((ConstraintLayout) rootView, ivRecommendScrollBg, rsvRecommendScrollPreview, svRecommendScrollStub, tvTitle);
                    }
                    id = R.id.tv_title;
                } else {
                    id = R.id.sv_recommend_scroll_stub;
                }
            } else {
                id = R.id.rsv_recommend_scroll_preview;
            }
        } else {
            id = R.id.iv_recommend_scroll_bg;
        }
        // Example: with tv_title absent, the three earlier lookups succeeded and the message ends
        // in id/tv_title.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
