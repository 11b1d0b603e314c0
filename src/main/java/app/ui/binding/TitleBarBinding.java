/*
 * Holds typed references to the views of a title bar: back, divider, download and search images,
 * plus the download count and title texts. The caller supplies an already inflated
 * ConstraintLayout root to bind. bind looks up the six children in a fixed order and throws naming
 * the first absent ID; otherwise it constructs the instance.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class TitleBarBinding {
    public final ImageView ivBack;

    public final ImageView ivDivider;

    public final ImageView ivDownload;

    public final ImageView ivSearch;

    public final TextView tvDownloadNumber;

    public final TextView tvTitle;

    /**
     * Assigns the given views to final fields without null checks; bind is what guarantees they
     * are non-null.
     */
    public TitleBarBinding(ConstraintLayout rootView, ImageView ivBack, ImageView ivDivider,
                           ImageView ivDownload, ImageView ivSearch, TextView tvDownloadNumber,
                           TextView tvTitle) {
        this.ivBack = ivBack;
        this.ivDivider = ivDivider;
        this.ivDownload = ivDownload;
        this.ivSearch = ivSearch;
        this.tvDownloadNumber = tvDownloadNumber;
        this.tvTitle = tvTitle;
    }

    /**
     * rootView must be a ConstraintLayout, because the final step casts it. Another root type
     * fails with ClassCastException once all lookups pass.
     */
    public static TitleBarBinding bind( View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // Each break leaves the block with id set to the ID just tried. The return at the end
        // keeps the code after the block for the missing-view case.
        missingId: {
            // Checked first, so a root lacking iv_back is reported under that ID even when later
            // children are also missing.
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

            id = R.id.iv_download;
            ImageView ivDownload = ViewFinder.findChild(rootView, id);
            if (ivDownload == null) {
                break missingId;
            }

            id = R.id.iv_search;
            ImageView ivSearch = ViewFinder.findChild(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.tv_download_number;
            TextView tvDownloadNumber = ViewFinder.findChild(rootView, id);
            if (tvDownloadNumber == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewFinder.findChild(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only when all six children were found.
            return new TitleBarBinding((ConstraintLayout) rootView, ivBack, ivDivider, ivDownload,
                    ivSearch, tvDownloadNumber, tvTitle);
        }
        // For example, with iv_back and iv_divider present but iv_download absent, id is
        // R.id.iv_download here and its full resource name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown instead of returning null, so no partly bound title bar
        // reaches a caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
