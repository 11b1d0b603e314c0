/*
 * Binds the start-game activity layout. Its ConstraintLayout root holds an icon, a recommendation
 * RecyclerView, and quit and start texts, all exposed as fields. inflate expands
 * R.layout.activity_start_game, optionally attaches it, and then calls bind. bind requires six
 * children by ID, including iv_icon_bg and tv_title, in a fixed order, and throws on the first one
 * missing before any instance exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class StartGameBinding {
    /**
     * Root of the bound hierarchy, returned unchanged by getRoot.
     */
    public final ConstraintLayout rootView;

    public final CornerImageView ivIcon;

    public final RecyclerView rvRecommend;

    public final TextView tvQuitGame;

    public final TextView tvStartGame;

    /**
     * Stores views without checking them; non-null values come only through bind.
     */
    public StartGameBinding(ConstraintLayout rootView, CornerImageView ivIcon,
                            CornerImageView ivIconBg, RecyclerView rvRecommend, TextView tvQuitGame,
                            TextView tvStartGame, TextView tvTitle) {
        this.rootView = rootView;
        this.ivIcon = ivIcon;
        this.rvRecommend = rvRecommend;
        this.tvQuitGame = tvQuitGame;
        this.tvStartGame = tvStartGame;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so no parent-derived layout params are
     * applied to the root.
     */
    public static StartGameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, since addView is called on it directly.
     */
    public static StartGameBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                           boolean attachToParent) {
        // The inflater never attaches. Passing parent lets it build layout params, and addView
        // below attaches when requested.
        View root = inflater.inflate(R.layout.activity_start_game, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static StartGameBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // A break exits this block with id holding the ID that was not found. Success leaves only
        // through the return.
        missingId: {
            id = R.id.iv_icon;
            CornerImageView ivIcon = ViewFinder.findChild(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            // iv_icon_bg must be present for bind to succeed, just like the children exposed as
            // fields.
            id = R.id.iv_icon_bg;
            CornerImageView ivIconBg = ViewFinder.findChild(rootView, id);
            if (ivIconBg == null) {
                break missingId;
            }

            id = R.id.rv_recommend;
            RecyclerView rvRecommend = ViewFinder.findChild(rootView, id);
            if (rvRecommend == null) {
                break missingId;
            }

            id = R.id.tv_quit_game;
            TextView tvQuitGame = ViewFinder.findChild(rootView, id);
            if (tvQuitGame == null) {
                break missingId;
            }

            id = R.id.tv_start_game;
            TextView tvStartGame = ViewFinder.findChild(rootView, id);
            if (tvStartGame == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewFinder.findChild(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached once all six lookups succeeded. The cast throws ClassCastException if the
            // root is not a ConstraintLayout.
            return new StartGameBinding((ConstraintLayout) rootView, ivIcon, ivIconBg, rvRecommend,
                    tvQuitGame, tvStartGame, tvTitle);
        }
        // For example, if everything but tv_start_game is present, id is R.id.tv_start_game here
        // and its full name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
