/*
 * Provides typed access to the recommend scroll detail activity layout. Its ConstraintLayout root
 * holds a back button, a background image, a body container, a RecommendScrollView, a
 * RecyclerView, a NestedCeilingScrollView and two title texts. inflate expands
 * R.layout.activity_recommend_scroll_detail, optionally adds it to a parent, and calls bind. bind
 * checks nine IDs in a fixed order and exits at the first null result, throwing with that ID's
 * resource name. Otherwise it builds the instance with the root cast to ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.NestedCeilingScrollView;
import com.jaldevex.install.widget.RecommendScrollView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class RecommendScrollDetailBinding {
    /**
     * Root of the bound hierarchy, returned unchanged by getRoot.
     */
    public final ConstraintLayout rootView;

    public final ImageView ivBack;

    public final CornerImageView ivRecommendBg;

    public final LinearLayout llBody;

    public final RecommendScrollView rsvRecommend;

    public final RecyclerView rvContainer;

    public final NestedCeilingScrollView svDetail;

    public final TextView tvTitle;

    public final TextView tvTitleAnimStub;

    /**
     * Assigns the given views to final fields with no checks; only bind guarantees they are
     * non-null.
     */
    public RecommendScrollDetailBinding(ConstraintLayout rootView, ImageView ivBack,
                                        ImageView ivDivider, CornerImageView ivRecommendBg, LinearLayout llBody,
                                        RecommendScrollView rsvRecommend, RecyclerView rvContainer,
                                        NestedCeilingScrollView svDetail, TextView tvTitle, TextView tvTitleAnimStub) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.ivRecommendBg = ivRecommendBg;
        this.llBody = llBody;
        this.rsvRecommend = rsvRecommend;
        this.rvContainer = rvContainer;
        this.svDetail = svDetail;
        this.tvTitle = tvTitle;
        this.tvTitleAnimStub = tvTitleAnimStub;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and does not attach, so the root's layout attributes get no parent-derived
     * params at inflation.
     */
    public static RecommendScrollDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it.
     */
    public static RecommendScrollDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches. parent is passed only for layout params, and the explicit
        // addView below attaches when asked.
        View root = inflater.inflate(R.layout.activity_recommend_scroll_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecommendScrollDetailBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // A break leaves this block with id holding the failed ID. The return at its end means the
        // code after the block runs only on failure.
        missingId: {
            id = R.id.iv_back;
            ImageView ivBack = ViewFinder.findChild(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.iv_divider;
            ImageView ivDivider = ViewFinder.findChild(rootView, id);
            if (ivDivider == null) {
                break missingId;
            }

            // Several field names here are shorter than their IDs. ivRecommendBg comes from
            // iv_recommend_scroll_detail_bg, and rsvRecommend, rvContainer and svDetail are
            // shortened the same way, so trace a field back to the layout by its ID.
            id = R.id.iv_recommend_scroll_detail_bg;
            CornerImageView ivRecommendBg = ViewFinder.findChild(rootView, id);
            if (ivRecommendBg == null) {
                break missingId;
            }

            id = R.id.ll_body;
            LinearLayout llBody = ViewFinder.findChild(rootView, id);
            if (llBody == null) {
                break missingId;
            }

            id = R.id.rsv_recommend_scroll_detail;
            RecommendScrollView rsvRecommend = ViewFinder.findChild(rootView, id);
            if (rsvRecommend == null) {
                break missingId;
            }

            id = R.id.rv_recommend_scroll_container;
            RecyclerView rvContainer = ViewFinder.findChild(rootView, id);
            if (rvContainer == null) {
                break missingId;
            }

            id = R.id.sv_recommend_scroll_detail;
            NestedCeilingScrollView svDetail = ViewFinder.findChild(rootView, id);
            if (svDetail == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewFinder.findChild(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_title_anim_stub;
            TextView tvTitleAnimStub = ViewFinder.findChild(rootView, id);
            if (tvTitleAnimStub == null) {
                break missingId;
            }

            // All nine children were found. The cast to ConstraintLayout is the last step that can
            // fail, throwing ClassCastException for any other root type.
            return new RecommendScrollDetailBinding((ConstraintLayout) rootView, ivBack, ivDivider,
                    ivRecommendBg, llBody, rsvRecommend, rvContainer, svDetail, tvTitle, tvTitleAnimStub);
        }
        // For example, if iv_back is found but iv_divider is not, id is R.id.iv_divider here and
        // its full resource name completes the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning null, so a caller never receives a partly bound screen.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
