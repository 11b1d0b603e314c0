/*
 * Binds the item_recommend_score_page layout, a LineWrapLayout holding four recommend items. bind
 * finds each item by id and immediately binds its inner views through RecommendItemBinding.bind
 * before moving to the next item. A failure in any item stops the whole bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.LineWrapLayout;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class ScorePageBinding {
  @NonNull
  public final LineWrapLayout rootView;

  /**
   * item0 through item3 each wrap the child with the matching id and expose that item's image,
   * name and score views.
   */
  @NonNull
  public final RecommendItemBinding item0;

  @NonNull
  public final RecommendItemBinding item1;

  @NonNull
  public final RecommendItemBinding item2;

  @NonNull
  public final RecommendItemBinding item3;

  public ScorePageBinding(@NonNull LineWrapLayout rootView, @NonNull RecommendItemBinding item0,
      @NonNull RecommendItemBinding item1, @NonNull RecommendItemBinding item2,
      @NonNull RecommendItemBinding item3) {
    this.rootView = rootView;
    this.item0 = item0;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
  }

  @NonNull
  public LineWrapLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScorePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScorePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root, which bind casts to LineWrapLayout. With
    // attachToParent true, addView needs a non-null parent.
    View root = inflater.inflate(R.layout.item_recommend_score_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScorePageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.item0;
      View item0 = ViewFinder.findChildViewById(rootView, id);
      if (item0 == null) {
        break missingId;
      }
      // The nested bind runs before item1 is looked up, so an item missing an inner view throws
      // from RecommendItemBinding.bind. For example, if item0 lacks iv_bg_half, the message names
      // iv_bg_half and item1 to item3 are never checked.
      RecommendItemBinding binding_item0 = RecommendItemBinding.bind(item0);

      id = R.id.item1;
      View item1 = ViewFinder.findChildViewById(rootView, id);
      if (item1 == null) {
        break missingId;
      }
      RecommendItemBinding binding_item1 = RecommendItemBinding.bind(item1);

      id = R.id.item2;
      View item2 = ViewFinder.findChildViewById(rootView, id);
      if (item2 == null) {
        break missingId;
      }
      RecommendItemBinding binding_item2 = RecommendItemBinding.bind(item2);

      id = R.id.item3;
      View item3 = ViewFinder.findChildViewById(rootView, id);
      if (item3 == null) {
        break missingId;
      }
      RecommendItemBinding binding_item3 = RecommendItemBinding.bind(item3);

      // Casts the root only after all four items have bound, so a root of the wrong type surfaces
      // as ClassCastException at the end.
      return new ScorePageBinding((LineWrapLayout) rootView, binding_item0, binding_item1,
          binding_item2, binding_item3);
    }
    // Covers only the four item ids. Failures inside an item are thrown by the nested bind
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
