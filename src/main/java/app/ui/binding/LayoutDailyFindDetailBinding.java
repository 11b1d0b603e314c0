/*
 * Binds the layout_daily_find_detail layout, whose root must be a ProjectionConstraintLayout, to
 * typed fields. The single inflate overload builds the tree from an inflater and an optional
 * parent and hands the root to bind. bind looks up twelve child views in a fixed order and throws
 * in the branch of the first one that is null, with a message naming its ID. Only when all twelve
 * are found does it cast the root and build the binding, which keeps eleven of them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.ParentNotInterceptRecyclerView;
import com.jaldevex.install.widget.ProjectionConstraintLayout;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * Final class with final view fields; nothing in it changes them after construction.
 */
public final class LayoutDailyFindDetailBinding {

    /**
     * The view passed to bind after its cast; getRoot returns it.
     */
    @NonNull
    public final ProjectionConstraintLayout rootView;

    /**
     * Stored from R.id.iv_bg, the first ID bind checks.
     */
    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final CornerImageView iconView;

    /**
     * Unlike the other fields, keeps the name of its ID, iv_title_bg.
     */
    @NonNull
    public final ImageView ivTitleBg;

    @NonNull
    public final ParentNotInterceptRecyclerView screenshotList;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView downloadText;

    /**
     * scoreDecimalText and scoreIntegerText come from two separate IDs, tv_score_decimal and
     * tv_score_integer, and bind requires both.
     */
    @NonNull
    public final TextView scoreDecimalText;

    @NonNull
    public final TextView scoreIntegerText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView typeAndSizeText;

    // Some views are only checked for presence and are not kept.
    public LayoutDailyFindDetailBinding(@NonNull ProjectionConstraintLayout rootView,
            @NonNull ImageView ivBg, @NonNull ImageView ivDescriptionMask,
            @NonNull CornerImageView ivIcon, @NonNull ImageView ivTitleBg,
            @NonNull ParentNotInterceptRecyclerView rvScreenshot, @NonNull TextView tvDate,
            @NonNull TextView tvDescription, @NonNull TextView tvDownload,
            @NonNull TextView tvScoreDecimal, @NonNull TextView tvScoreInteger,
            @NonNull TextView tvTitle, @NonNull TextView tvTypeAndSize) {
        // ivDescriptionMask must be present for bind to succeed but is not kept.
        this.rootView = rootView;
        // Twelve of the thirteen parameters are stored, counting rootView. No argument is
        // null-checked, so a direct caller passing null leaves a null field despite @NonNull.
        this.backgroundImage = ivBg;
        this.iconView = ivIcon;
        this.ivTitleBg = ivTitleBg;
        this.screenshotList = rvScreenshot;
        this.dateText = tvDate;
        this.descriptionText = tvDescription;
        this.downloadText = tvDownload;
        this.scoreDecimalText = tvScoreDecimal;
        this.scoreIntegerText = tvScoreInteger;
        this.titleText = tvTitle;
        this.typeAndSizeText = tvTypeAndSize;
    }

    /**
     * Returns the root bind received, typed as ProjectionConstraintLayout.
     */
    @NonNull
    public ProjectionConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Only this three-argument form exists here, so callers must pass a parent argument, possibly
     * null, and a flag.
     */
    @NonNull
    public static LayoutDailyFindDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False here keeps the returned view the layout's own root; a given parent still supplies
        // layout parameters.
        View root = inflater.inflate(R.layout.layout_daily_find_detail, parent, false);
        // A true flag with a null parent makes addView throw; the root is attached before bind, so
        // a failed bind leaves it attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each failed lookup throws in its own branch, right after the nested if that tested it.
     */
    @NonNull
    public static LayoutDailyFindDetailBinding bind(@NonNull View rootView) {
        // Lookups run in this order and each needs all earlier ones to succeed, so only the
        // earliest absent ID is ever reported.
        ImageView ivBg = ViewFinder.requireViewById(rootView, R.id.iv_bg);
        if (ivBg != null) {
            ImageView ivDescriptionMask =
                ViewFinder.requireViewById(rootView, R.id.iv_description_mask);
            if (ivDescriptionMask != null) {
                CornerImageView ivIcon = ViewFinder.requireViewById(rootView, R.id.iv_icon);
                if (ivIcon != null) {
                    ImageView ivTitleBg = ViewFinder.requireViewById(rootView, R.id.iv_title_bg);
                    if (ivTitleBg != null) {
                        ParentNotInterceptRecyclerView rvScreenshot =
                            ViewFinder.requireViewById(rootView, R.id.rv_screenshot);
                        if (rvScreenshot != null) {
                            TextView tvDate = ViewFinder.requireViewById(rootView, R.id.tv_date);
                            if (tvDate != null) {
                                TextView tvDescription =
                                    ViewFinder.requireViewById(rootView, R.id.tv_description);
                                if (tvDescription != null) {
                                    TextView tvDownload =
                                        ViewFinder.requireViewById(rootView, R.id.tv_download);
                                    if (tvDownload != null) {
                                        TextView tvScoreDecimal =
                                            ViewFinder.requireViewById(rootView, R.id.tv_score_decimal);
                                        if (tvScoreDecimal != null) {
                                            TextView tvScoreInteger =
                                                ViewFinder.requireViewById(rootView, R.id.tv_score_integer);
                                            if (tvScoreInteger != null) {
                                                TextView tvTitle =
                                                    ViewFinder.requireViewById(rootView, R.id.tv_title);
                                                if (tvTitle != null) {
                                                    TextView tvTypeAndSize =
                                                        ViewFinder.requireViewById(rootView, R.id.tv_type_and_size);
                                                    if (tvTypeAndSize != null) {
                                                        // The cast happens only after all twelve lookups.
                                                        // Argument order must match the constructor, since
                                                        // seven TextView and three ImageView parameters
                                                        // share types and a swap would still compile.
                                                        return new LayoutDailyFindDetailBinding((ProjectionConstraintLayout) rootView, ivBg, ivDescriptionMask, ivIcon, ivTitleBg, rvScreenshot, tvDate, tvDescription, tvDownload, tvScoreDecimal, tvScoreInteger, tvTitle, tvTypeAndSize);
                                                    }
                                                    // Reached only when the other eleven views were
                                                    // found and tv_type_and_size alone is absent.
                                                    int id = R.id.tv_type_and_size;
                                                    // Example: the message is Missing required view with
                                                    // ID: followed by the full resource name, ending in
                                                    // id/tv_type_and_size.
                                                    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
                                                }
                                                // Each throw from here outward sits one step earlier
                                                // in the chain; the views after it were never looked
                                                // up.
                                                int id = R.id.tv_title;
                                                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
                                            }
                                            int id = R.id.tv_score_integer;
                                            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
                                        }
                                        int id = R.id.tv_score_decimal;
                                        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
                                    }
                                    int id = R.id.tv_download;
                                    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
                                }
                                int id = R.id.tv_description;
                                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
                            }
                            int id = R.id.tv_date;
                            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
                        }
                        int id = R.id.rv_screenshot;
                        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
                    }
                    int id = R.id.iv_title_bg;
                    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
                }
                int id = R.id.iv_icon;
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
            }
            // An absent iv_description_mask fails the whole bind although no field would hold it.
            int id = R.id.iv_description_mask;
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // Reached when the first lookup fails, before any other view is looked up.
        int id = R.id.iv_bg;
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
