/*
 * Binds the recommended ranking section, whose layout is inflated straight into a parent supplied
 * by the caller. bind first looks up the top-three container. It then turns the ic_first,
 * ic_second and ic_third includes into nested GameItemBinding objects. Finally it checks the
 * background image, the rank list, the more link and the title, and throws a NullPointerException
 * naming the first missing id. The three item bindings, the rank list and the more link are
 * exposed as fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.xiawaninstall.tool.R;

import java.util.Objects;

import viewutil.ViewFinder;

public final class RecommendRankBinding {
  /**
   * Bound from the ic_first include. second and third come from ic_second and ic_third.
   */
  public final GameItemBinding first;

  public final GameItemBinding second;

  public final GameItemBinding third;

  public final LinearLayout rankList;

  public final TextView more;

  public RecommendRankBinding(View rootView, ConstraintLayout topLayout, GameItemBinding first,
      GameItemBinding second, GameItemBinding third, ImageView bgView, LinearLayout rankList,
      TextView more, TextView title) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.rankList = rankList;
    this.more = more;
  }

  /**
   * cl_top3 is checked before the includes, so if the container is missing the error names
   * cl_top3, even when the item includes are also absent. Each include is bound right after it is
   * found, so a missing id inside ic_second is thrown from that nested bind before iv_bg or any
   * later id is checked.
   */
  public static RecommendRankBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.cl_top3;
      ConstraintLayout topLayout = ViewFinder.findView(view, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.ic_first;
      // ic_first is an included layout, so its own children are bound by GameItemBinding.
      View icFirst = ViewFinder.findView(view, id);
      if (icFirst == null) {
        break missingId;
      }
      GameItemBinding first = GameItemBinding.bind(icFirst);

      id = R.id.ic_second;
      View icSecond = ViewFinder.findView(view, id);
      if (icSecond == null) {
        break missingId;
      }
      GameItemBinding second = GameItemBinding.bind(icSecond);

      id = R.id.ic_third;
      View icThird = ViewFinder.findView(view, id);
      if (icThird == null) {
        break missingId;
      }
      GameItemBinding third = GameItemBinding.bind(icThird);

      id = R.id.iv_bg;
      ImageView bgView = ViewFinder.findView(view, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.ll_rank_list;
      LinearLayout rankList = ViewFinder.findView(view, id);
      if (rankList == null) {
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

      // The root is passed uncast as a View, so any parent type works here.
      return new RecommendRankBinding(view, topLayout, first, second, third, bgView, rankList, more,
          title);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * inflate attaches the layout into parent and then binds against parent, so parent must be
   * non-null. Null is rejected with the message parent.
   */
  public static RecommendRankBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.layout_recommend_rank, parent);
    return bind(parent);
  }
}
