package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiawaninstall.tool.R;

import java.util.Objects;

/**
 * Java view binding class for the corresponding layout file {@code res/layout/item_home_recommend_nav.xml}.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a view by the layout inflater.
 */
public final class ItemHomeRecommendNavBinding {
  @NonNull
  public final TextView root;

  @NonNull
  public final TextView navText;

  /**
   * bind passes the root TextView as both arguments.
   */
  public ItemHomeRecommendNavBinding(@NonNull TextView view, @NonNull TextView root) {
    this.root = root;
    this.navText = view;
  }

  @NonNull
  public static ItemHomeRecommendNavBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_recommend_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeRecommendNavBinding bind(@NonNull View rootView) {
    // Fails fast with message "rootView" on null before the cast.
    Objects.requireNonNull(rootView, "rootView");
    // The layout root is the TextView itself; any other root type throws ClassCastException.
    TextView view = (TextView) rootView;
    return new ItemHomeRecommendNavBinding(view, view);
  }
}
