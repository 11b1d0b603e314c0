/*
 * Binds one game item, a ConstraintLayout, to typed references for its icon, border, download
 * progress text, name, score and type texts. There is no inflate method here. The caller inflates
 * the item layout and passes its root to bind. bind requires eight children in a fixed order and
 * throws naming the first absent one; otherwise it casts the root and constructs the instance.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class GameItemBinding {
    /**
     * Root of the item hierarchy, returned unchanged by getRoot.
     */
    public final ConstraintLayout rootView;

    public final ImageView ivBorder;

    public final CornerImageView ivIcon;

    public final DownloadProgressTextView tvDownload;

    public final TextView tvName;

    public final TextView tvScore;

    public final TextView tvType;

    /**
     * Stores the views as given, with no null checks; non-null values are guaranteed only when
     * called from bind.
     */
    public GameItemBinding(ConstraintLayout rootView, ImageView ivBgTypeScore, ImageView ivBorder,
                           CornerImageView ivIcon, ImageView ivTypeScoreDivider,
                           DownloadProgressTextView tvDownload, TextView tvName, TextView tvScore,
                           TextView tvType) {
        this.rootView = rootView;
        this.ivBorder = ivBorder;
        this.ivIcon = ivIcon;
        this.tvDownload = tvDownload;
        this.tvName = tvName;
        this.tvScore = tvScore;
        this.tvType = tvType;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each call does fresh lookups under the given root and returns a new instance. Nothing is
     * cached between calls, so binding another root gives independent references.
     */
    public static GameItemBinding bind( View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // A break exits this block with id set to the ID that failed. Success leaves only through
        // the return, so the lines after the block handle failure alone.
        missingId: {
            // Checked first, so a root without iv_bg_type_score is reported under that ID even if
            // later children are also missing.
            id = R.id.iv_bg_type_score;
            ImageView ivBgTypeScore = ViewFinder.findChild(rootView, id);
            if (ivBgTypeScore == null) {
                break missingId;
            }

            id = R.id.iv_border;
            ImageView ivBorder = ViewFinder.findChild(rootView, id);
            if (ivBorder == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            CornerImageView ivIcon = ViewFinder.findChild(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.iv_type_score_divider;
            ImageView ivTypeScoreDivider = ViewFinder.findChild(rootView, id);
            if (ivTypeScoreDivider == null) {
                break missingId;
            }

            id = R.id.tv_download;
            DownloadProgressTextView tvDownload = ViewFinder.findChild(rootView, id);
            if (tvDownload == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewFinder.findChild(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_score;
            TextView tvScore = ViewFinder.findChild(rootView, id);
            if (tvScore == null) {
                break missingId;
            }

            id = R.id.tv_type;
            TextView tvType = ViewFinder.findChild(rootView, id);
            if (tvType == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeeded. The cast to ConstraintLayout throws
            // ClassCastException if the root is of another type.
            return new GameItemBinding((ConstraintLayout) rootView, ivBgTypeScore, ivBorder, ivIcon,
                    ivTypeScoreDivider, tvDownload, tvName, tvScore, tvType);
        }
        // For example, with every child present except tv_score, id is R.id.tv_score here and its
        // full name is put in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null keeps callers from getting a partly bound item.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
