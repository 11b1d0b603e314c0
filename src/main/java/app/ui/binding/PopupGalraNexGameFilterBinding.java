package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.LineWrapLayout;
import com.xiawaninstall.tool.R;

/**
 * A view binding class for the corresponding layout file {@code res/layout/popup_h5_small_game_filter.xml}. Note that
 * layout attributes such as id and style information are not represented here, only the view
 * hierarchy.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a parent at design-time.
 */
public final class PopupGalraNexGameFilterBinding {
  /**
   * The layout root is itself the filter container; there are no child views to look up.
   */
  @NonNull
  public final LineWrapLayout rootView;

  @NonNull
  public final LineWrapLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupGalraNexGameFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGalraNexGameFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_h5_small_game_filter, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return PopupGalraNexGameFilterBinding.bind(root);
  }

  /**
   * Binds this class to an existing view hierarchy whose root is the filter layout itself.
   *
   * @param rootView The root view to bind with this class
   * @return A binding wrapping {@code rootView}
   * @throws NullPointerException If {@code rootView} is null
   */
  @NonNull
  public static PopupGalraNexGameFilterBinding bind(@NonNull View rootView) {
    // Explicit check gives a named NullPointerException even when callers ignore the NonNull
    // annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LineWrapLayout.
    return new PopupGalraNexGameFilterBinding((LineWrapLayout) rootView);
  }

  public PopupGalraNexGameFilterBinding(@NonNull LineWrapLayout rootView) {
    this.rootView = rootView;
  }
}
