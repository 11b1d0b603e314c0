/*
 * Binds the activity_my_emulator layout, whose root must be a RelativeLayout, to fields for the
 * iv_back and rv_emulator views. inflate builds the tree and hands its root to bind. bind requires
 * iv_back, iv_divider and rv_emulator in that order and throws a NullPointerException naming the
 * first one whose lookup is null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class ActivityMyEmulatorBinding {

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final RecyclerView emulatorList;

    // The divider is only checked for presence and is not kept.
    public ActivityMyEmulatorBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView ivBack, @NonNull ImageView ivDivider,
            @NonNull RecyclerView rvEmulator) {
        this.rootView = rootView;
        this.backButton = ivBack;
        this.emulatorList = rvEmulator;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMyEmulatorBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, so addView is never reached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMyEmulatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_my_emulator, parent, false);
        if (attachToParent) {
            // parent must be non-null here; attaching happens before bind, so a failed bind leaves
            // the root attached.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMyEmulatorBinding bind(@NonNull View rootView) {
        int id;
        ImageView ivBack = ViewFinder.requireViewById(rootView, R.id.iv_back);
        if (ivBack != null) {
            ImageView ivDivider = ViewFinder.requireViewById(rootView, R.id.iv_divider);
            if (ivDivider != null) {
                RecyclerView rvEmulator = ViewFinder.requireViewById(rootView, R.id.rv_emulator);
                if (rvEmulator != null) {
                    // The cast happens after all three lookups; the divider is passed in but not
                    // stored.
                    return new ActivityMyEmulatorBinding((RelativeLayout) rootView, ivBack, ivDivider, rvEmulator);
                }
                id = R.id.rv_emulator;
            } else {
                id = R.id.iv_divider;
            }
        } else {
            id = R.id.iv_back;
        }
        // If iv_back is absent, id is R.id.iv_back and neither later view is looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
