/*
 * Gives typed access to the emulator game screen layout. Its ConstraintLayout root holds download
 * and search icons, a MagicIndicator, a download count text, a title text and a ViewPager2.
 * inflate produces the root from R.layout.fragment_game_emulator, optionally attaches it, and
 * passes it to bind. bind checks six IDs in order and throws on the first one missing. The
 * constructor runs only after all six are found, so an instance from bind or inflate has non-null
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.xiawaninstall.tool.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

import viewutil.ViewFinder;

public final class GameEmulatorBinding {
    /**
     * Root of the bound hierarchy, returned unchanged by getRoot.
     */
    public final ConstraintLayout rootView;

    public final ImageView ivDownload;

    public final ImageView ivSearch;

    public final MagicIndicator miType;

    public final TextView tvDownloadNumber;

    public final ViewPager2 vpGame;

    /**
     * Assigns the given views to final fields without checking them; bind supplies only non-null
     * views.
     */
    public GameEmulatorBinding(ConstraintLayout rootView, ImageView ivDownload, ImageView ivSearch,
                               MagicIndicator miType, TextView tvDownloadNumber, TextView tvTitle,
                               ViewPager2 vpGame) {
        this.rootView = rootView;
        this.ivDownload = ivDownload;
        this.ivSearch = ivSearch;
        this.miType = miType;
        this.tvDownloadNumber = tvDownloadNumber;
        this.vpGame = vpGame;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching. The root's layout attributes get no
     * parent-derived params at this point.
     */
    public static GameEmulatorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it.
     */
    public static GameEmulatorBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        // The inflater never attaches. parent is passed only so the root's layout params can be
        // created from it.
        View root = inflater.inflate(R.layout.fragment_game_emulator, parent, false);
        // Attaching happens before bind, so on a missing child the root is already in parent when
        // the exception is thrown.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GameEmulatorBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // A break leaves this block with id holding the ID just looked up and not found. The final
        // return keeps the code after the block for the failure path only.
        missingId: {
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

            id = R.id.mi_type;
            MagicIndicator miType = ViewFinder.findChild(rootView, id);
            if (miType == null) {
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

            id = R.id.vp_game;
            ViewPager2 vpGame = ViewFinder.findChild(rootView, id);
            if (vpGame == null) {
                break missingId;
            }

            // Casts the root to ConstraintLayout. A root of another type passes all six lookups
            // and then throws ClassCastException.
            return new GameEmulatorBinding((ConstraintLayout) rootView, ivDownload, ivSearch, miType,
                    tvDownloadNumber, tvTitle, vpGame);
        }
        // For example, if iv_download and iv_search are found but mi_type is not, id is
        // R.id.mi_type here and its full resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException with the resource name is thrown, so no partial binding is ever
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
