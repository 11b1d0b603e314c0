/*
 * Binds the item_recommend_timeline layout, a RelativeLayout row with an icon, connector images
 * and three text views. inflate inflates the row detached and hands it to bind. bind checks six
 * ids in order and builds the binding only when all are present; otherwise it throws, naming the
 * first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class TimelineItemBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Resolved from iv_icon; node, time, title and type come from iv_node, tv_time, tv_title and
   * tv_type.
   */
  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final ImageView node;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView type;

  /**
   * line (iv_line) has to be present for bind to succeed, but the constructor stores no field for
   * it.
   */
  public TimelineItemBinding(@NonNull RelativeLayout rootView, @NonNull CornerImageView icon,
      @NonNull ImageView line, @NonNull ImageView node, @NonNull TextView time,
      @NonNull TextView title, @NonNull TextView type) {
    this.rootView = rootView;
    this.icon = icon;
    this.node = node;
    this.time = time;
    this.title = title;
    this.type = type;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so that bind receives the row root and not parent. A true
    // attachToParent then relies on a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_recommend_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Order matters only for the message. For example, a row missing both iv_line and tv_time
      // fails naming iv_line.
      id = R.id.iv_icon;
      CornerImageView icon = ViewFinder.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_line;
      ImageView line = ViewFinder.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.iv_node;
      ImageView node = ViewFinder.findChildViewById(rootView, id);
      if (node == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView time = ViewFinder.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewFinder.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView type = ViewFinder.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs after all six lookups, so a wrong root type throws
      // ClassCastException only for an otherwise complete row.
      return new TimelineItemBinding((RelativeLayout) rootView, icon, line, node, time, title,
          type);
    }
    // getResourceName converts the failing id into its package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
