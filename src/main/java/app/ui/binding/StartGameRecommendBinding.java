/*
 * Binds the item_start_game_recommend layout, a RelativeLayout row. Only the three-argument
 * inflate exists. It inflates detached and passes the root to bind, which finds iv_bg, iv_icon and
 * tv_name in that order and throws on the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * Recommend row for starting a game.
 */
public final class StartGameRecommendBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Resolved from iv_icon; name below comes from tv_name.
   */
  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final TextView name;

  public StartGameRecommendBinding(@NonNull RelativeLayout rootView,
      @NonNull CornerImageView ivBg, @NonNull CornerImageView ivIcon,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    // ivBg is required by bind but not stored.
    this.icon = ivIcon;
    this.name = tvName;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartGameRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the returned view is the row root, which is what bind casts to
    // RelativeLayout. Attaching through addView requires a non-null parent.
    View root = inflater.inflate(R.layout.item_start_game_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartGameRecommendBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.iv_bg;
      CornerImageView ivBg = ViewFinder.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      CornerImageView ivIcon = ViewFinder.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewFinder.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. The cast throws ClassCastException if the
      // row root is not a RelativeLayout.
      return new StartGameRecommendBinding((RelativeLayout) rootView, ivBg, ivIcon, tvName);
    }
    // id is whichever of the three lookups failed first, named in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
