package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

/**
 * Java view binding class for the corresponding layout file {@code res/layout/item_popup_find_game_filter.xml}.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a parent at design-time.
 */
public final class ItemPopupFindGameFilterBinding {
  @NonNull
  public final TextView rootView;

  /**
   * The layout consists of this single TextView, so it is both the root and the only view.
   */
  public ItemPopupFindGameFilterBinding(@NonNull TextView root) {
    this.rootView = root;
  }

  @NonNull
  public final TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPopupFindGameFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_popup_find_game_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ItemPopupFindGameFilterBinding.bind(root);
  }

  /**
   * Binds this class to an existing view hierarchy whose root is the filter item itself.
   *
   * @param rootView The root view to bind with this class
   * @return A binding wrapping {@code rootView}
   * @throws NullPointerException If {@code rootView} is null
   */
  @NonNull
  public static ItemPopupFindGameFilterBinding bind(@NonNull View rootView) {
    // Named NullPointerException for callers that ignore the NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a TextView.
    return new ItemPopupFindGameFilterBinding((TextView) rootView);
  }
}
