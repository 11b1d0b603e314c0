package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * A view binding class for the corresponding layout file {@code res/layout/item_home_recommend_evaluation.xml}. Note that
 * layout attributes such as id and style information are not represented here, only the view
 * hierarchy.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a view by the layout inflater.
 */
public final class ItemHomeRecommendEvaluationBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final CornerImageView image;

  @NonNull
  public final TextView score;

  @NonNull
  public final TextView title;

  public ItemHomeRecommendEvaluationBinding(@NonNull RelativeLayout root,
      @NonNull CornerImageView image, @NonNull TextView score, @NonNull TextView title) {
    this.root = root;
    this.image = image;
    this.score = score;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemHomeRecommendEvaluationBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the view handed to bind is the RelativeLayout root.
    View root = inflater.inflate(R.layout.item_home_recommend_evaluation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeRecommendEvaluationBinding bind(@NonNull View rootView) {
    int id;
    // Stops at the first missing view among image, score, title in that order.
    missingId: {
      id = R.id.iv_image;
      CornerImageView image = ViewFinder.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView score = ViewFinder.findChildViewById(rootView, id);
      if (score == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewFinder.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Root must be a RelativeLayout or the cast throws.
      return new ItemHomeRecommendEvaluationBinding((RelativeLayout) rootView, image, score, title);
    }
    // Reached only on a break; id then holds the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
