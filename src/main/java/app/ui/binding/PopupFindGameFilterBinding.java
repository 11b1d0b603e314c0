package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.LineWrapLayout;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * A view binding class for the corresponding layout file {@code res/layout/popup_find_game_filter.xml}. Note that
 * layout attributes such as id and style information are not represented here, only the view
 * hierarchy.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a view by the layout inflater.
 */
public final class PopupFindGameFilterBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LineWrapLayout classify;

  public PopupFindGameFilterBinding(@NonNull LinearLayout root,
      @NonNull LineWrapLayout classify) {
    this.root = root;
    this.classify = classify;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PopupFindGameFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFindGameFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so passing false here and adding the view by hand below keeps
    // layout params from the parent while the binding still wraps the inflated root.
    View root = inflater.inflate(R.layout.popup_find_game_filter, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFindGameFilterBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before checking, so a break leaves id naming the first view that
    // was not found.
    missingId: {
      id = R.id.lwl_classify;
      LineWrapLayout classify = ViewFinder.findChildViewById(rootView, id);
      if (classify == null) {
        break missingId;
      }

      // The root is cast unchecked; a layout whose root is not a LinearLayout fails here with
      // ClassCastException.
      return new PopupFindGameFilterBinding((LinearLayout) rootView, classify);
    }
    // Only reached through a break, so id always holds a failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
