/*
 * Binds the recommendation pager section, which is inflated directly into a parent supplied by the
 * caller. The inflated views become children of parent, and bind looks up the gradient indicator,
 * the more link, the title and the AutoHeightViewPager within it. A binding is returned only when
 * all four are found; otherwise a NullPointerException names the first missing id. No root
 * reference is stored, so callers keep their own handle on parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevex.install.widget.AutoHeightViewPager;
import com.jaldevex.install.widget.GradientRoundRectIndicator;
import com.xiawaninstall.tool.R;

import java.util.Objects;

import viewutil.ViewFinder;

public final class RecommendPagerBinding {
  public final GradientRoundRectIndicator indicatorBelow;

  public final TextView more;

  public final TextView title;

  public final AutoHeightViewPager recommendPager;

  public RecommendPagerBinding(View rootView, GradientRoundRectIndicator indicatorBelow,
      TextView more, TextView title, AutoHeightViewPager recommendPager) {
    this.indicatorBelow = indicatorBelow;
    this.more = more;
    this.title = title;
    this.recommendPager = recommendPager;
  }

  /**
   * indicator_below is also looked up by HomeRecommendBinding, where it is a FigureIndicatorView.
   * Here the same id is expected to be a GradientRoundRectIndicator under this parent.
   */
  public static RecommendPagerBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.indicator_below;
      GradientRoundRectIndicator indicatorBelow = ViewFinder.findView(view, id);
      if (indicatorBelow == null) {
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

      id = R.id.vp_recommend;
      AutoHeightViewPager recommendPager = ViewFinder.findView(view, id);
      if (recommendPager == null) {
        break missingId;
      }

      // The view argument is passed through uncast, so any ViewGroup parent type is accepted as
      // the root.
      return new RecommendPagerBinding(view, indicatorBelow, more, title, recommendPager);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * parent is mandatory because inflation attaches into it and bind then searches it. A null
   * parent fails with the message parent before anything is inflated.
   */
  public static RecommendPagerBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.layout_recommend_pager, parent);
    return bind(parent);
  }
}
