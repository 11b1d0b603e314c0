/*
 * Holds typed references to the views of the activity_home_game_detail layout so callers reach
 * them through fields instead of repeated lookups. Both inflate overloads build the view tree from
 * that layout and hand its root to bind. bind casts the root to ConstraintLayout and then looks up
 * each required child by ID in a fixed order. It calls the constructor only when every lookup
 * returns non-null; the first null result stops the chain and ends in a NullPointerException that
 * names that ID. A binding object therefore never exists with one of those views absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.jaldevex.install.widget.AutoHeightViewPager;
import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.ProjectionConstraintLayout;
import com.xiawaninstall.tool.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

import viewutil.ViewFinder;

/**
 * Keeps no state beyond its final view fields, and nothing here changes them after construction.
 */
public final class ActivityHomeGameDetailBinding {

    /**
     * The view given to bind, after its cast to ConstraintLayout; getRoot returns it.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Refers to the same object as rootView, because bind passes the one cast root for both
     * constructor arguments.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * Stored from R.id.fl_late_init_progress_a, the first ID bind looks up after the cast.
     */
    @NonNull
    public final FrameLayout progressFrame;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ImageView collectionButton;

    @NonNull
    public final ImageView downloadButton;

    @NonNull
    public final CornerImageView iconView;

    @NonNull
    public final ImageView searchButton;

    @NonNull
    public final ImageView shareButton;

    /**
     * Stored from R.id.ll_tags; the hsv_tags scroll view must also be present for bind to succeed,
     * but no field keeps it.
     */
    @NonNull
    public final LinearLayout tagsLayout;

    @NonNull
    public final MagicIndicator detailsIndicator;

    /**
     * Stored from R.id.pb_late_init_progress_a; it is a separate view from progressFrame, which
     * bind finds under the fl_ ID of the same name.
     */
    @NonNull
    public final ProgressBar progressBar;

    /**
     * Typed as ProjectionConstraintLayout although bind finds it under R.id.rv_comment.
     */
    @NonNull
    public final ProjectionConstraintLayout commentButton;

    @NonNull
    public final NestedScrollView bodyScroll;

    /**
     * A TextView stored from R.id.tv_download_number; nothing here sets its text, so it shows what
     * the layout declares until a caller changes it.
     */
    @NonNull
    public final TextView downloadCountText;

    @NonNull
    public final TextView installButton;

    @NonNull
    public final TextView retryText;

    @NonNull
    public final TextView nameText;

    /**
     * Only tv_size and tv_type are kept; the tv_size_title and tv_type_title views are required by
     * bind but reach no field.
     */
    @NonNull
    public final TextView sizeText;

    @NonNull
    public final TextView typeText;

    /**
     * Uses the fully qualified name of the same AutoHeightViewPager type imported above; stored
     * from R.id.vp_detail, the last ID bind looks up.
     */
    @NonNull
    public final com.jaldevex.install.widget.AutoHeightViewPager detailPager;

    // Some views are only checked for presence and are not kept.
    public ActivityHomeGameDetailBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout cl, @NonNull FrameLayout flLateInitProgressA,
            @NonNull HorizontalScrollView hsvTags, @NonNull ImageView ivBack, @NonNull ImageView ivCollection,
            @NonNull ImageView ivDivider, @NonNull ImageView ivDivider2, @NonNull ImageView ivDownload,
            @NonNull CornerImageView ivIcon, @NonNull ImageView ivSearch, @NonNull ImageView ivShare,
            @NonNull LinearLayout llTags, @NonNull MagicIndicator miSwitchDetailsComment,
            @NonNull ProgressBar pbLateInitProgressA, @NonNull ProjectionConstraintLayout rvComment,
            @NonNull NestedScrollView svBody, @NonNull TextView tvDownloadNumber, @NonNull TextView tvInstall,
            @NonNull TextView tvLateInitRetryA, @NonNull TextView tvName, @NonNull TextView tvSize,
            @NonNull TextView tvSizeTitle, @NonNull TextView tvType, @NonNull TextView tvTypeTitle,
            @NonNull com.jaldevex.install.widget.AutoHeightViewPager vpDetail) {
        // Twenty-one of the 26 parameters are stored; hsvTags, ivDivider, ivDivider2, tvSizeTitle
        // and tvTypeTitle are not read in this body. Nothing here checks for null, and @NonNull is
        // only an annotation, so a direct caller passing null gets a null field.
        this.rootView = rootView;
        this.container = cl;
        this.progressFrame = flLateInitProgressA;
        this.backButton = ivBack;
        this.collectionButton = ivCollection;
        this.downloadButton = ivDownload;
        this.iconView = ivIcon;
        this.searchButton = ivSearch;
        this.shareButton = ivShare;
        this.tagsLayout = llTags;
        this.detailsIndicator = miSwitchDetailsComment;
        this.progressBar = pbLateInitProgressA;
        this.commentButton = rvComment;
        this.bodyScroll = svBody;
        this.downloadCountText = tvDownloadNumber;
        this.installButton = tvInstall;
        this.retryText = tvLateInitRetryA;
        this.nameText = tvName;
        this.sizeText = tvSize;
        this.typeText = tvType;
        this.detailPager = vpDetail;
    }

    /**
     * Returns the root passed to bind, the same object as container.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has no parent from which to build layout parameters, and the
     * root is not attached anywhere; the caller must place it.
     */
    @NonNull
    public static ActivityHomeGameDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // The null parent and false flag mean this form can never reach parent.addView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHomeGameDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false so inflate returns the layout's own root; with true, LayoutInflater would
        // attach and return the parent, and bind would cast and search the wrong view. A given
        // parent still supplies layout parameters.
        View root = inflater.inflate(R.layout.activity_home_game_detail, parent, false);
        // A true attachToParent requires a non-null parent, or addView throws. The root is added
        // before bind runs, so if a required view is absent the root stays attached while the
        // exception propagates.
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws here, no binding is returned, and the caller holds no reference to the
        // inflated root unless it was attached.
        return bind(root);
    }

    /**
     * Also usable on a tree inflated elsewhere, since every lookup starts from rootView.
     */
    @NonNull
    public static ActivityHomeGameDetailBinding bind(@NonNull View rootView) {
        // The cast comes before any lookup, so a root of another type fails with
        // ClassCastException rather than the missing-view message.
        ConstraintLayout cl = (ConstraintLayout) rootView;
        // Left unassigned here; every path that does not return sets it to the one ID whose lookup
        // failed, and the throw at the end reads it.
        int id;
        // Each lookup runs only after all earlier ones succeed, so when several views are absent
        // only the earliest in this order is reported.
        FrameLayout flLateInitProgressA =
            ViewFinder.requireViewById(rootView, R.id.fl_late_init_progress_a);
        if (flLateInitProgressA != null) {
            HorizontalScrollView hsvTags =
                ViewFinder.requireViewById(rootView, R.id.hsv_tags);
            if (hsvTags != null) {
                ImageView ivBack = ViewFinder.requireViewById(rootView, R.id.iv_back);
                if (ivBack != null) {
                    ImageView ivCollection =
                        ViewFinder.requireViewById(rootView, R.id.iv_collection);
                    if (ivCollection != null) {
                        // Both divider lookups must succeed even though neither view is stored.
                        ImageView ivDivider = ViewFinder.requireViewById(rootView, R.id.iv_divider);
                        if (ivDivider != null) {
                            ImageView ivDivider2 = ViewFinder.requireViewById(rootView, R.id.iv_divider_2);
                            if (ivDivider2 != null) {
                                ImageView ivDownload = ViewFinder.requireViewById(rootView, R.id.iv_download);
                                if (ivDownload != null) {
                                    CornerImageView ivIcon = ViewFinder.requireViewById(rootView, R.id.iv_icon);
                                    if (ivIcon != null) {
                                        ImageView ivSearch = ViewFinder.requireViewById(rootView, R.id.iv_search);
                                        if (ivSearch != null) {
                                            ImageView ivShare = ViewFinder.requireViewById(rootView, R.id.iv_share);
                                            if (ivShare != null) {
                                                LinearLayout llTags = ViewFinder.requireViewById(rootView, R.id.ll_tags);
                                                if (llTags != null) {
                                                    MagicIndicator miSwitchDetailsComment =
                                                        ViewFinder.requireViewById(rootView, R.id.mi_switch_details_comment);
                                                    if (miSwitchDetailsComment != null) {
                                                        ProgressBar pbLateInitProgressA =
                                                            ViewFinder.requireViewById(rootView, R.id.pb_late_init_progress_a);
                                                        if (pbLateInitProgressA != null) {
                                                            ProjectionConstraintLayout rvComment =
                                                                ViewFinder.requireViewById(rootView, R.id.rv_comment);
                                                            if (rvComment != null) {
                                                                NestedScrollView svBody =
                                                                    ViewFinder.requireViewById(rootView, R.id.sv_body);
                                                                if (svBody != null) {
                                                                    TextView tvDownloadNumber =
                                                                        ViewFinder.requireViewById(rootView, R.id.tv_download_number);
                                                                    if (tvDownloadNumber != null) {
                                                                        TextView tvInstall =
                                                                            ViewFinder.requireViewById(rootView, R.id.tv_install);
                                                                        if (tvInstall != null) {
                                                                            TextView tvLateInitRetryA =
                                                                                ViewFinder.requireViewById(rootView, R.id.tv_late_init_retry_a);
                                                                            if (tvLateInitRetryA != null) {
                                                                                TextView tvName =
                                                                                    ViewFinder.requireViewById(rootView, R.id.tv_name);
                                                                                if (tvName != null) {
                                                                                    TextView tvSize =
                                                                                        ViewFinder.requireViewById(rootView, R.id.tv_size);
                                                                                    if (tvSize != null) {
                                                                                        // tv_size_title and, further in, tv_type_title gate
                                                                                        // success just like the stored views.
                                                                                        TextView tvSizeTitle =
                                                                                            ViewFinder.requireViewById(rootView, R.id.tv_size_title);
                                                                                        if (tvSizeTitle != null) {
                                                                                            TextView tvType =
                                                                                                ViewFinder.requireViewById(rootView, R.id.tv_type);
                                                                                            if (tvType != null) {
                                                                                                TextView tvTypeTitle =
                                                                                                    ViewFinder.requireViewById(rootView, R.id.tv_type_title);
                                                                                                if (tvTypeTitle != null) {
                                                                                                    com.jaldevex.install.widget.AutoHeightViewPager vpDetail =
                                                                                                        ViewFinder.requireViewById(rootView, R.id.vp_detail);
                                                                                                    if (vpDetail != null) {
                                                                                                        // Argument order must match the constructor exactly:
                                                                                                        // with eight TextView and seven ImageView
                                                                                                        // parameters, a swap still compiles but puts the
                                                                                                        // wrong view in a field.
                                                                                                        return new ActivityHomeGameDetailBinding((ConstraintLayout) rootView, cl, flLateInitProgressA, hsvTags, ivBack, ivCollection, ivDivider, ivDivider2, ivDownload, ivIcon, ivSearch, ivShare, llTags, miSwitchDetailsComment, pbLateInitProgressA, rvComment, svBody, tvDownloadNumber, tvInstall, tvLateInitRetryA, tvName, tvSize, tvSizeTitle, tvType, tvTypeTitle, vpDetail);
                                                                                                    }
                                                                                                    // Reached only when every other view was found and
                                                                                                    // vp_detail alone is absent.
                                                                                                    id = R.id.vp_detail;
                                                                                                } else {
                                                                                                    // Each else branch from here outward is one step
                                                                                                    // earlier in the chain: the view it names was absent
                                                                                                    // and none after it was looked up.
                                                                                                    id = R.id.tv_type_title;
                                                                                                }
                                                                                            } else {
                                                                                                id = R.id.tv_type;
                                                                                            }
                                                                                        } else {
                                                                                            id = R.id.tv_size_title;
                                                                                        }
                                                                                    } else {
                                                                                        id = R.id.tv_size;
                                                                                    }
                                                                                } else {
                                                                                    id = R.id.tv_name;
                                                                                }
                                                                            } else {
                                                                                id = R.id.tv_late_init_retry_a;
                                                                            }
                                                                        } else {
                                                                            id = R.id.tv_install;
                                                                        }
                                                                    } else {
                                                                        id = R.id.tv_download_number;
                                                                    }
                                                                } else {
                                                                    id = R.id.sv_body;
                                                                }
                                                            } else {
                                                                id = R.id.rv_comment;
                                                            }
                                                        } else {
                                                            id = R.id.pb_late_init_progress_a;
                                                        }
                                                    } else {
                                                        id = R.id.mi_switch_details_comment;
                                                    }
                                                } else {
                                                    id = R.id.ll_tags;
                                                }
                                            } else {
                                                id = R.id.iv_share;
                                            }
                                        } else {
                                            id = R.id.iv_search;
                                        }
                                    } else {
                                        id = R.id.iv_icon;
                                    }
                                } else {
                                    id = R.id.iv_download;
                                }
                            } else {
                                id = R.id.iv_divider_2;
                            }
                        } else {
                            id = R.id.iv_divider;
                        }
                    } else {
                        id = R.id.iv_collection;
                    }
                } else {
                    id = R.id.iv_back;
                }
            } else {
                id = R.id.hsv_tags;
            }
        } else {
            // Reached when the first lookup fails; no other view has been looked up.
            id = R.id.fl_late_init_progress_a;
        }
        // Example: if iv_share is absent, the nine lookups before it succeed, its null result sets
        // id to R.id.iv_share, and the message reads Missing required view with ID: followed by
        // the full resource name from getResourceName, ending in id/iv_share.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
