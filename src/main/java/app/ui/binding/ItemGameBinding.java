/*
 * Wraps one game entry that sits inside the recommend page layout: a RelativeLayout root holding
 * an icon, a name label and a download button. The class offers only bind, so it works on entry
 * views that already exist. ItemRecommendPageBinding.bind calls it in this way for each of its
 * four item views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * A view binding class for one game entry included in {@code res/layout/item_recommend_page.xml}.
 * Note that layout attributes such as id and style information are not represented here, only the
 * view hierarchy.
 */
public final class ItemGameBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final DownloadProgressTextView download;

  @NonNull
  public final TextView name;

  public ItemGameBinding(@NonNull RelativeLayout root, @NonNull CornerImageView icon,
      @NonNull LinearLayout gameInfo, @NonNull TextView gameSize,
      @NonNull DownloadProgressTextView download, @NonNull TextView name) {
    this.root = root;
    this.icon = icon;
    this.download = download;
    this.name = name;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Looks up iv_icon, ll_game_info, tv_description, tv_download and tv_name in that order and
   * stops at the first one missing. The view found by tv_description is passed on as gameSize.
   */
  @NonNull
  public static ItemGameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_icon;
      CornerImageView icon = ViewFinder.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.ll_game_info;
      LinearLayout gameInfo = ViewFinder.findChildViewById(rootView, id);
      if (gameInfo == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView gameSize = ViewFinder.findChildViewById(rootView, id);
      if (gameSize == null) {
        break missingId;
      }

      id = R.id.tv_download;
      DownloadProgressTextView download = ViewFinder.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView name = ViewFinder.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The entry root must be a RelativeLayout, so an entry whose top view is another type fails
      // here with ClassCastException.
      return new ItemGameBinding((RelativeLayout) rootView, icon, gameInfo, gameSize, download,
          name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
