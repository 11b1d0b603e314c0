package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * A view binding class for the corresponding layout file {@code res/layout/item_daily_find_nav.xml}. Note that
 * layout attributes such as id and style information are not represented here, only the view
 * hierarchy.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a view by the layout inflater.
 */
public final class ItemDailyFindNavBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final CornerImageView icon;

  public ItemDailyFindNavBinding(@NonNull FrameLayout root, @NonNull CornerImageView icon) {
    this.root = root;
    this.icon = icon;
  }

  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * parent is required here and only sized against; it is attached only when attachToParent is
   * true.
   */
  @NonNull
  public static ItemDailyFindNavBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_daily_find_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDailyFindNavBinding bind(@NonNull View rootView) {
    int id;
    // A missing icon breaks out with id still set, so the message names the icon id.
    missingId: {
      id = R.id.iv_icon;
      CornerImageView icon = ViewFinder.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root must be a FrameLayout or the cast throws.
      return new ItemDailyFindNavBinding((FrameLayout) rootView, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
