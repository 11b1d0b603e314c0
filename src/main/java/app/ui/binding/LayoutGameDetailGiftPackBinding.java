/*
 * Binds the layout_game_detail_gift_pack layout, whose root must be a ConstraintLayout. inflate
 * builds the tree and hands the root to bind, which requires six child views in a fixed order,
 * from iv_gift_icon to tv_gift_title. The first null lookup records its ID and ends in a
 * NullPointerException naming it. Otherwise the root is cast and a binding keeping four of the six
 * children is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class LayoutGameDetailGiftPackBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final TextView receiveButton;

    @NonNull
    public final TextView titleText;

    // The icon and content views are only checked for presence and are not kept.
    public LayoutGameDetailGiftPackBinding(@NonNull ConstraintLayout rootView,
            @NonNull CornerImageView ivGiftIcon, @NonNull ProgressBar pbGiftProgress,
            @NonNull TextView tvGiftContent, @NonNull TextView tvGiftProgress,
            @NonNull TextView tvGiftReceive, @NonNull TextView tvGiftTitle) {
        // Five of the seven parameters are stored, counting rootView; none is null-checked here.
        this.rootView = rootView;
        this.progressBar = pbGiftProgress;
        this.progressText = tvGiftProgress;
        this.receiveButton = tvGiftReceive;
        this.titleText = tvGiftTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutGameDetailGiftPackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the returned view the layout root; a given parent still supplies its layout
        // parameters.
        View root = inflater.inflate(R.layout.layout_game_detail_gift_pack, parent, false);
        // A true flag needs a non-null parent; attaching comes before bind, so a failed bind
        // leaves the root attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutGameDetailGiftPackBinding bind(@NonNull View rootView) {
        // Assigned on every failing path and read once by the throw at the end.
        int id;
        // Each lookup runs only after all earlier ones succeed, so only the first absent ID is
        // reported.
        CornerImageView ivGiftIcon = ViewFinder.requireViewById(rootView, R.id.iv_gift_icon);
        if (ivGiftIcon != null) {
            ProgressBar pbGiftProgress = ViewFinder.requireViewById(rootView, R.id.pb_gift_progress);
            if (pbGiftProgress != null) {
                TextView tvGiftContent = ViewFinder.requireViewById(rootView, R.id.tv_gift_content);
                if (tvGiftContent != null) {
                    TextView tvGiftProgress = ViewFinder.requireViewById(rootView, R.id.tv_gift_progress);
                    if (tvGiftProgress != null) {
                        TextView tvGiftReceive = ViewFinder.requireViewById(rootView, R.id.tv_gift_receive);
                        if (tvGiftReceive != null) {
                            TextView tvGiftTitle = ViewFinder.requireViewById(rootView, R.id.tv_gift_title);
                            if (tvGiftTitle != null) {
                                // Argument order must match the constructor; four TextView
                                // parameters share a type, so a swap would compile but fill the
                                // wrong field.
                                return new LayoutGameDetailGiftPackBinding((ConstraintLayout) rootView, ivGiftIcon, pbGiftProgress, tvGiftContent, tvGiftProgress, tvGiftReceive, tvGiftTitle);
                            }
                            id = R.id.tv_gift_title;
                        } else {
                            id = R.id.tv_gift_receive;
                        }
                    } else {
                        id = R.id.tv_gift_progress;
                    }
                } else {
                    id = R.id.tv_gift_content;
                }
            } else {
                id = R.id.pb_gift_progress;
            }
        } else {
            id = R.id.iv_gift_icon;
        }
        // Example: with pb_gift_progress absent, only iv_gift_icon was found first, id is
        // R.id.pb_gift_progress, and the message ends in id/pb_gift_progress.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
