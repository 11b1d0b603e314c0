/*
 * Binds the views of one recommend item, an already-inflated ConstraintLayout. It has no inflate
 * method. In this document it is reached through ScorePageBinding.bind, which hands it each item
 * view. bind looks up five children in order and throws on the first one that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class RecommendItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CornerImageView ivBg;

  @NonNull
  public final CornerImageView ivRecommendItemImage;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView score;

  /**
   * ivBgHalf (iv_bg_half) must be present for bind to succeed, but no field is kept for it.
   */
  public RecommendItemBinding(@NonNull ConstraintLayout rootView, @NonNull CornerImageView ivBg,
      @NonNull CornerImageView ivBgHalf, @NonNull CornerImageView ivRecommendItemImage,
      @NonNull TextView name, @NonNull TextView score) {
    this.rootView = rootView;
    this.ivBg = ivBg;
    this.ivRecommendItemImage = ivRecommendItemImage;
    this.name = name;
    this.score = score;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.iv_bg;
      CornerImageView ivBg = ViewFinder.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.iv_bg_half;
      CornerImageView ivBgHalf = ViewFinder.findChildViewById(rootView, id);
      if (ivBgHalf == null) {
        break missingId;
      }

      id = R.id.iv_recommend_item_image;
      CornerImageView ivRecommendItemImage = ViewFinder.findChildViewById(rootView, id);
      if (ivRecommendItemImage == null) {
        break missingId;
      }

      // The name and score fields come from tv_recommend_item_name and tv_recommend_item_score,
      // not from ids matching the field names.
      id = R.id.tv_recommend_item_name;
      TextView name = ViewFinder.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tv_recommend_item_score;
      TextView score = ViewFinder.findChildViewById(rootView, id);
      if (score == null) {
        break missingId;
      }

      // Casts the root, so an item view that is not a ConstraintLayout throws ClassCastException
      // here, after all lookups have passed.
      return new RecommendItemBinding((ConstraintLayout) rootView, ivBg, ivBgHalf,
          ivRecommendItemImage, name, score);
    }
    // Lookups run against the item's own root, so the named id is one missing inside this item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
