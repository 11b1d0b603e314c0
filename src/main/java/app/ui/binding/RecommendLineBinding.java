/*
 * Binds a recommendation row whose layout is inflated straight into a parent supplied by the
 * caller. inflate adds the layout's views to parent, and bind then searches parent for the list,
 * description, more link and title. Because parent serves as the root, the binding keeps no root
 * reference, and the caller holds on to parent. bind throws a NullPointerException naming the
 * first id it cannot find.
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

public final class RecommendLineBinding {
  public final RecyclerView recommend;

  public final TextView description;

  public final TextView more;

  public final TextView title;

  public RecommendLineBinding(View rootView, RecyclerView recommend, TextView description,
      TextView more, TextView title) {
    this.recommend = recommend;
    this.description = description;
    this.more = more;
    this.title = title;
  }

  /**
   * Ids are checked in the order rv_recommend, tv_description, tv_more, tv_title. For example, if
   * only tv_more is absent, the first two are found, and the message names tv_more.
   */
  public static RecommendLineBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.rv_recommend;
      RecyclerView recommend = ViewFinder.findView(view, id);
      if (recommend == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView description = ViewFinder.findView(view, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tv_more;
      TextView more = ViewFinder.findView(view, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewFinder.findView(view, id);
      if (title == null) {
        break missingId;
      }

      return new RecommendLineBinding(view, recommend, description, more, title);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The two-argument inflate with a non-null root attaches the inflated views to parent, which is
   * why bind receives parent rather than the inflate result. A null parent is rejected first, with
   * the message parent, before anything is inflated.
   */
  public static RecommendLineBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.layout_recommend_line, parent);
    return bind(parent);
  }
}
