/*
 * Wraps the detail-page fragment layout. inflate expands R.layout.fragment_detail_page_details,
 * optionally adds it to a parent, and passes the root to bind. bind requires fourteen children,
 * checks them by ID in a fixed order, and throws on the first one absent. Otherwise it builds the
 * instance with the root cast to ConstraintLayout, so every field of an instance from bind or
 * inflate refers to a view in that one hierarchy.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.widget.RecommendLine;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class DetailPageBinding {
	
    /**
     * Root of the bound hierarchy. It is the same view bind was called with, and getRoot returns
     * it.
     */
    public final ConstraintLayout rootView;
	
    public final ImageView ivDetailedIntroductionShadow;
	
    public final ImageView ivDivider;

    public final ImageView ivDivider2;

    public final ImageView ivDivider3;

    public final ImageView ivDividerGift;

    public final LinearLayout llGiftPackInfo;

    public final RecommendLine rlEveryonePlaying;

    public final RecommendLine rlMayAlsoLike;

    public final RecommendLine rlRecommend;

    public final RecyclerView rvScreenshot;

    public final TextView tvDetailedIntroduction;

    public final TextView tvDetailedIntroductionExpand;

    /**
     * Assigns only and does no checks of its own; bind is the path that guarantees non-null views.
     */
    public DetailPageBinding(ConstraintLayout rootView, FrameLayout flAdContainer,
                             ImageView ivDetailedIntroductionShadow, ImageView ivDivider,
                             ImageView ivDivider2, ImageView ivDivider3,
                             ImageView ivDividerGift, LinearLayout llGiftPackInfo,
                             RecommendLine rlEveryonePlaying, RecommendLine rlMayAlsoLike,
                             RecommendLine rlRecommend, RecyclerView rvScreenshot,
                             TextView tvDetailedIntroduction,
                             TextView tvDetailedIntroductionExpand,
                             TextView tvDetailedIntroductionTitle) {
        this.rootView = rootView;
        this.ivDetailedIntroductionShadow = ivDetailedIntroductionShadow;
        this.ivDivider = ivDivider;
        this.ivDivider2 = ivDivider2;
        this.ivDivider3 = ivDivider3;
        this.ivDividerGift = ivDividerGift;
        this.llGiftPackInfo = llGiftPackInfo;
        this.rlEveryonePlaying = rlEveryonePlaying;
        this.rlMayAlsoLike = rlMayAlsoLike;
        this.rlRecommend = rlRecommend;
        this.rvScreenshot = rvScreenshot;
        this.tvDetailedIntroduction = tvDetailedIntroduction;
        this.tvDetailedIntroductionExpand = tvDetailedIntroductionExpand;
    }

    /**
     * Returns the root bind received, so callers that need the whole hierarchy get the same view
     * the children were found under.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it
     * directly. When it is false, parent may be null.
     */
    public static DetailPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // The inflater is told never to attach. Passing parent still lets LayoutInflater build
        // layout params from it for the root's layout attributes, and attaching is left to the
        // explicit addView below.
        View root = inflater.inflate(R.layout.fragment_detail_page_details, parent, false);
        // addView runs before bind. If a child is missing, the root is already inside parent when
        // the exception is thrown.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a root from inflate or from anywhere else. The root must be a ConstraintLayout, or
     * the cast at the end throws ClassCastException after all fourteen lookups pass.
     */
    public static DetailPageBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // Each break exits this block with id set to the ID that was not found. The return at the
        // end means the code after the block runs only on failure.
        missingId: {
            // This ID is checked first. A root lacking it is reported under fl_ad_container even
            // when later children are also missing.
            id = R.id.fl_ad_container;
            FrameLayout flAdContainer = ViewFinder.findChild(rootView, id);
            if (flAdContainer == null) {
                break missingId;
            }

            id = R.id.iv_detailed_introduction_shadow;
            ImageView ivDetailedIntroductionShadow = ViewFinder.findChild(rootView, id);
            if (ivDetailedIntroductionShadow == null) {
                break missingId;
            }

            id = R.id.iv_divider;
            ImageView ivDivider = ViewFinder.findChild(rootView, id);
            if (ivDivider == null) {
                break missingId;
            }

            id = R.id.iv_divider_2;
            ImageView ivDivider2 = ViewFinder.findChild(rootView, id);
            if (ivDivider2 == null) {
                break missingId;
            }

            id = R.id.iv_divider_3;
            ImageView ivDivider3 = ViewFinder.findChild(rootView, id);
            if (ivDivider3 == null) {
                break missingId;
            }

            id = R.id.iv_divider_gift;
            ImageView ivDividerGift = ViewFinder.findChild(rootView, id);
            if (ivDividerGift == null) {
                break missingId;
            }

            id = R.id.ll_gift_pack_info;
            LinearLayout llGiftPackInfo = ViewFinder.findChild(rootView, id);
            if (llGiftPackInfo == null) {
                break missingId;
            }

            id = R.id.rl_everyone_playing;
            RecommendLine rlEveryonePlaying = ViewFinder.findChild(rootView, id);
            if (rlEveryonePlaying == null) {
                break missingId;
            }

            id = R.id.rl_may_also_like;
            RecommendLine rlMayAlsoLike = ViewFinder.findChild(rootView, id);
            if (rlMayAlsoLike == null) {
                break missingId;
            }

            id = R.id.rl_recommend;
            RecommendLine rlRecommend = ViewFinder.findChild(rootView, id);
            if (rlRecommend == null) {
                break missingId;
            }

            id = R.id.rv_screenshot;
            RecyclerView rvScreenshot = ViewFinder.findChild(rootView, id);
            if (rvScreenshot == null) {
                break missingId;
            }

            id = R.id.tv_detailed_introduction;
            TextView tvDetailedIntroduction = ViewFinder.findChild(rootView, id);
            if (tvDetailedIntroduction == null) {
                break missingId;
            }

            id = R.id.tv_detailed_introduction_expand;
            TextView tvDetailedIntroductionExpand = ViewFinder.findChild(rootView, id);
            if (tvDetailedIntroductionExpand == null) {
                break missingId;
            }

            // This is the last required lookup. If it succeeds, every child is present.
            id = R.id.tv_detailed_introduction_title;
            TextView tvDetailedIntroductionTitle = ViewFinder.findChild(rootView, id);
            if (tvDetailedIntroductionTitle == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups returned non-null views. The cast here is the
            // only remaining way bind can fail.
            return new DetailPageBinding((ConstraintLayout) rootView, flAdContainer,
                    ivDetailedIntroductionShadow, ivDivider, ivDivider2, ivDivider3, ivDividerGift,
                    llGiftPackInfo, rlEveryonePlaying, rlMayAlsoLike, rlRecommend, rvScreenshot,
                    tvDetailedIntroduction, tvDetailedIntroductionExpand,
                    tvDetailedIntroductionTitle);
        }
        // Resolves id to its full resource name for the message. For example, if iv_divider is
        // found but iv_divider_2 is not, id holds R.id.iv_divider_2 here and that name is
        // reported.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by the resolved name. A NullPointerException is
        // thrown instead of returning null, so no partly bound instance escapes.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
