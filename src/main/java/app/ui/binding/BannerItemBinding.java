/*
 * Gives typed access to the child views of a banner item whose root is a ConstraintLayout. bind
 * receives a root that was inflated elsewhere and looks up eight children by resource ID in a
 * fixed order. It stops at the first lookup that yields null and throws, using that ID's resource
 * name. When every lookup succeeds, it hands the views to the constructor, which stores them in
 * final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class BannerItemBinding {
	
    public final FrameLayout flIcon;
	
    public final CornerImageView ivBannerItem;
	
    public final CornerImageView ivBg;
	
    public final CornerImageView ivIcon;

    public final TextView tvScore;

    public final TextView tvSecondTitle;

    public final TextView tvTitle;

    /**
     * The guideline a title without an icon is constrained to.
     */
    public final Guideline titleAnchor;

    /**
     * Only assigns the given views to final fields and checks nothing itself, so going through
     * bind is what ensures that no field is null.
     */
    public BannerItemBinding(ConstraintLayout rootView, FrameLayout flIcon,
                             Guideline guideline, CornerImageView ivBannerItem, CornerImageView ivBg,
                             CornerImageView ivIcon, TextView tvScore, TextView tvSecondTitle,
                             TextView tvTitle) {
        this.flIcon = flIcon;
        this.ivBannerItem = ivBannerItem;
        this.ivBg = ivBg;
        this.ivIcon = ivIcon;
        this.tvScore = tvScore;
        this.tvSecondTitle = tvSecondTitle;
        this.tvTitle = tvTitle;
        this.titleAnchor = guideline;
    }

    /**
     * rootView must be a ConstraintLayout, because the last step casts it. A root of another type
     * passes every lookup and then fails with ClassCastException.
     */
    public static BannerItemBinding bind( View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // A break leaves the labeled block with id still holding the ID whose lookup just returned
        // null. The block can only end by break or by the return, so the code after it runs only
        // when a view is missing.
        missingId: {
            id = R.id.fl_icon;
            FrameLayout flIcon = ViewFinder.findChild(rootView, id);
            if (flIcon == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewFinder.findChild(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.iv_banner_item;
            CornerImageView ivBannerItem = ViewFinder.findChild(rootView, id);
            if (ivBannerItem == null) {
                break missingId;
            }

            id = R.id.iv_bg;
            CornerImageView ivBg = ViewFinder.findChild(rootView, id);
            if (ivBg == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            CornerImageView ivIcon = ViewFinder.findChild(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.tv_score;
            TextView tvScore = ViewFinder.findChild(rootView, id);
            if (tvScore == null) {
                break missingId;
            }

            id = R.id.tv_second_title;
            TextView tvSecondTitle = ViewFinder.findChild(rootView, id);
            if (tvSecondTitle == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewFinder.findChild(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only when all eight lookups returned views.
            return new BannerItemBinding((ConstraintLayout) rootView, flIcon, guideline,
                    ivBannerItem, ivBg, ivIcon, tvScore, tvSecondTitle, tvTitle);
        }
        // getResourceName gives the full resource name, so the message identifies the view. For
        // example, if both iv_icon and tv_title are absent, iv_icon is checked first and is the
        // one reported.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means a caller never holds a partly bound instance.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
