/*
 * Holds typed references into a game list row whose root is a SwipeMenuLayout wrapping a body
 * container, an icon, text labels and a DownloadProgressTextView. inflate creates the row without
 * attaching it, optionally adds it to the parent, then hands it to bind. bind checks each required
 * child by id in order and either returns a complete binding or throws a NullPointerException
 * naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.view.SwipeMenuLayout;
import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * A view binding class for the corresponding layout file {@code res/layout/item_find_game.xml}. Note that
 * layout attributes such as id and style information are not represented here, only the view
 * hierarchy.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a view by the layout inflater.
 */
public final class ItemFindGameBinding {
  @NonNull
  public final SwipeMenuLayout root;

  @NonNull
  public final ConstraintLayout body;

  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final TextView description;

  @NonNull
  public final DownloadProgressTextView download;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView sizeAndScore;

  /**
   * bind passes views in the same order it looks them up. Callers building a binding directly must
   * supply non-null views of the matching types.
   */
  public ItemFindGameBinding(@NonNull SwipeMenuLayout root, @NonNull ConstraintLayout body,
      @NonNull CornerImageView icon, @NonNull TextView delete, @NonNull TextView description,
      @NonNull DownloadProgressTextView download, @NonNull TextView name,
      @NonNull TextView sizeAndScore) {
    this.root = root;
    this.body = body;
    this.icon = icon;
    this.description = description;
    this.download = download;
    this.name = name;
    this.sizeAndScore = sizeAndScore;
  }

  @NonNull
  public SwipeMenuLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemFindGameBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The third argument is false so that inflate returns the row itself, which bind then casts to
    // SwipeMenuLayout. With true, the parent would come back instead.
    View root = inflater.inflate(R.layout.item_find_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFindGameBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block and skips the return, with id still set to the
    // missing view's id. For example, if cl_body and iv_icon exist but tv_delete does not, the
    // exception names tv_delete.
    missingId: {
      id = R.id.cl_body;
      ConstraintLayout body = ViewFinder.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      CornerImageView icon = ViewFinder.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView delete = ViewFinder.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView description = ViewFinder.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tv_download;
      DownloadProgressTextView download = ViewFinder.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView name = ViewFinder.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tv_size_and_score;
      TextView sizeAndScore = ViewFinder.findChildViewById(rootView, id);
      if (sizeAndScore == null) {
        break missingId;
      }

      // rootView itself must be a SwipeMenuLayout, otherwise this cast throws ClassCastException
      // even though all the children were found.
      return new ItemFindGameBinding((SwipeMenuLayout) rootView, body, icon, delete, description,
          download, name, sizeAndScore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
