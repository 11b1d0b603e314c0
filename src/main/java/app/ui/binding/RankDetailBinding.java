/*
 * Binds the rank detail fragment layout: a ConstraintLayout root with three included top-rank
 * items, a background image and an XRecyclerView list. inflate builds the layout and calls bind.
 * bind turns each include into a GameItemBinding before looking up the remaining views, and throws
 * a NullPointerException naming the first missing id. Only the three-argument inflate is offered,
 * so callers always supply a parent and an attach flag.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class RankDetailBinding {
  public final ConstraintLayout rootView;

  /**
   * The top-ranked item, bound from ic_first. second and third come from ic_second and ic_third.
   */
  public final GameItemBinding first;

  public final GameItemBinding second;

  public final GameItemBinding third;

  public final XRecyclerView rankList;

  public RankDetailBinding(ConstraintLayout rootView, GameItemBinding first, GameItemBinding second,
      GameItemBinding third, ImageView bgView, XRecyclerView rankList) {
    this.rootView = rootView;
    this.first = first;
    this.second = second;
    this.third = third;
    this.rankList = rankList;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The three ic_ ids are included rank items and each gets a nested GameItemBinding. A missing id
   * inside one of them is reported by that nested bind, not here.
   */
  public static RankDetailBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.ic_first;
      View icFirst = ViewFinder.findView(view, id);
      if (icFirst == null) {
        break missingId;
      }
      // The nested bind runs as soon as its include is found. A failure inside ic_first is
      // therefore thrown before ic_second or any later id is checked.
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

      id = R.id.rv_rank;
      XRecyclerView rankList = ViewFinder.findView(view, id);
      if (rankList == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups, so a root of another
      // type throws ClassCastException.
      return new RankDetailBinding((ConstraintLayout) view, first, second, third, bgView,
          rankList);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView throws
   * NullPointerException.
   */
  public static RankDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rank_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
