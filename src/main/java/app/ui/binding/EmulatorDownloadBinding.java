/*
 * Binds the emulator download dialog layout, whose root is a LinearLayout, to typed references for
 * its progress image and progress text. inflate expands the layout and optionally attaches it. It
 * then passes the root to bind, which checks both children by ID and either builds the binding or
 * throws naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class EmulatorDownloadBinding {
	
    public final LinearLayout rootView;
	
    public final ImageView ivProgress;

    public final TextView tvProgress;

    public EmulatorDownloadBinding(LinearLayout rootView, ImageView ivProgress, TextView tvProgress) {
        this.rootView = rootView;
        this.ivProgress = ivProgress;
        this.tvProgress = tvProgress;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and false, so the root gets no parent-derived layout params and is never
     * attached.
     */
    public static EmulatorDownloadBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since addView is called on it
     * directly.
     */
    public static EmulatorDownloadBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                  boolean attachToParent) {
        // Attaching is done by the addView below rather than by the inflater.
        View root = inflater.inflate(R.layout.dialog_emulator_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EmulatorDownloadBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        missingId: {
            id = R.id.iv_progress;
            ImageView ivProgress = ViewFinder.findChild(rootView, id);
            if (ivProgress == null) {
                break missingId;
            }

            id = R.id.tv_progress;
            TextView tvProgress = ViewFinder.findChild(rootView, id);
            if (tvProgress == null) {
                break missingId;
            }

            // The root is cast to LinearLayout here, so a root of another type fails with
            // ClassCastException after both lookups pass.
            return new EmulatorDownloadBinding((LinearLayout) rootView, ivProgress, tvProgress);
        }
        // If iv_progress is found but tv_progress is not, id holds R.id.tv_progress here and its
        // resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
