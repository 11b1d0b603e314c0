package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.view.SwipeMenuLayout;
import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * A view binding class for the corresponding layout file {@code res/layout/item_home_game_category.xml}. Note that
 * layout attributes such as id and style information are not represented here, only the view
 * hierarchy.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a parent at design-time.
 */
public final class ItemHomeGameCategoryBinding {
  @NonNull
  public final SwipeMenuLayout rootView;

  @NonNull
  public final SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public final ConstraintLayout body;

  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final TextView delete;

  @NonNull
  public final TextView description;

  @NonNull
  public final DownloadProgressTextView download;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView typeAndSize;

  /**
   * A null parent is allowed only with attachToParent false.
   */
  @NonNull
  public static ItemHomeGameCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_game_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ItemHomeGameCategoryBinding.bind(root);
  }

  @NonNull
  public static ItemHomeGameCategoryBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before the lookup, so after a break id names the first missing view.
    missingId: {
      id = R.id.cl_body;
      ConstraintLayout body = ViewFinder.findChildViewById(rootView, id);
      if (body==null) {
        break missingId;
      }


      id = R.id.iv_icon;
      CornerImageView icon = ViewFinder.findChildViewById(rootView, id);
      if (icon==null) {
        break missingId;
      }


      // Unlike the find-game binding, delete is kept and exposed as a field.
      id = R.id.tv_delete;
      TextView delete = ViewFinder.findChildViewById(rootView, id);
      if (delete==null) {
        break missingId;
      }


      id = R.id.tv_description;
      TextView description = ViewFinder.findChildViewById(rootView, id);
      if (description==null) {
        break missingId;
      }


      id = R.id.tv_download;
      DownloadProgressTextView download = ViewFinder.findChildViewById(rootView, id);
      if (download==null) {
        break missingId;
      }


      id = R.id.tv_name;
      TextView name = ViewFinder.findChildViewById(rootView, id);
      if (name==null) {
        break missingId;
      }


      id = R.id.tv_type_and_size;
      TextView typeAndSize = ViewFinder.findChildViewById(rootView, id);
      if (typeAndSize==null) {
        break missingId;
      }


      // Unchecked cast: the layout root must be a SwipeMenuLayout.
      return new ItemHomeGameCategoryBinding((SwipeMenuLayout) rootView, body, icon, delete, description, download, name, typeAndSize);
    }

    // Missing id error handling
    throw new NullPointerException(
        "Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }

  public ItemHomeGameCategoryBinding(@NonNull SwipeMenuLayout rootView,
      @NonNull ConstraintLayout body, @NonNull CornerImageView icon, @NonNull TextView delete,
      @NonNull TextView description, @NonNull DownloadProgressTextView download,
      @NonNull TextView name, @NonNull TextView typeAndSize) {
    this.rootView = rootView;
    this.body = body;
    this.icon = icon;
    this.delete = delete;
    this.description = description;
    this.download = download;
    this.name = name;
    this.typeAndSize = typeAndSize;
  }
}
