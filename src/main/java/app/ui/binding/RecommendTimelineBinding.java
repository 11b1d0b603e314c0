/*
 * Binds the recommended timeline section, which is inflated into a parent supplied by the caller,
 * and exposes its RecyclerView. bind requires both rv_timeline and tv_title to be present. It
 * throws a NullPointerException naming whichever of the two is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiawaninstall.tool.R;

import java.util.Objects;

import viewutil.ViewFinder;

public final class RecommendTimelineBinding {
  public final RecyclerView timeline;

  public RecommendTimelineBinding(View rootView, RecyclerView timeline, TextView title) {
    this.timeline = timeline;
  }

  /**
   * If both ids are absent, the break at rv_timeline leaves id set to that value, so only
   * rv_timeline is named in the message.
   */
  public static RecommendTimelineBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.rv_timeline;
      RecyclerView timeline = ViewFinder.findView(view, id);
      if (timeline == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewFinder.findView(view, id);
      if (title == null) {
        break missingId;
      }

      return new RecommendTimelineBinding(view, timeline, title);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflation attaches the layout to parent, so parent becomes the search root for bind. Null is
   * rejected with the message parent.
   */
  public static RecommendTimelineBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.layout_recommend_timeline, parent);
    return bind(parent);
  }
}
