package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

/**
 * Java view binding class for the corresponding layout file {@code res/layout/item_popup_h5_small_game_filter.xml}.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a parent at design-time.
 */
public final class ItemPopupGalraNexGameFilterBinding {
  @NonNull
  public final TextView rootView;

  /**
   * The root is the only view in this layout.
   */
  public ItemPopupGalraNexGameFilterBinding(@NonNull TextView root) {
    this.rootView = root;
  }

  @NonNull
  public final TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPopupGalraNexGameFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_popup_h5_small_game_filter, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return ItemPopupGalraNexGameFilterBinding.bind(root);
  }

  /**
   * Binds this class to an existing view hierarchy whose root is the filter item itself.
   *
   * @param rootView The root view to bind with this class
   * @return A binding wrapping {@code rootView}
   * @throws NullPointerException If {@code rootView} is null
   */
  @NonNull
  public static ItemPopupGalraNexGameFilterBinding bind(@NonNull View rootView) {
    // Null is rejected explicitly, with message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root must be a TextView.
    return new ItemPopupGalraNexGameFilterBinding((TextView) rootView);
  }
}
