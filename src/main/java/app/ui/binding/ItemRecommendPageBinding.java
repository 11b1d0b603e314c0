/*
 * Binds the recommend page layout, a LinearLayout containing four game entries, and exposes each
 * entry as its own ItemGameBinding. bind finds the entries by ids item0 through item3 and binds
 * each one right away. A page binding is therefore built only when every entry, and every required
 * view inside each entry, was found. A miss at page level names the missing item id, while a miss
 * inside an entry is thrown from ItemGameBinding.bind and names that entry's missing child id
 * instead.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * A view binding class for the corresponding layout file {@code res/layout/item_recommend_page.xml}. Note that
 * layout attributes such as id and style information are not represented here, only the view
 * hierarchy.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a view by the layout inflater.
 */
public final class ItemRecommendPageBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ItemGameBinding firstItem;

  @NonNull
  public final ItemGameBinding secondItem;

  @NonNull
  public final ItemGameBinding thirdItem;

  @NonNull
  public final ItemGameBinding fourthItem;

  public ItemRecommendPageBinding(@NonNull LinearLayout root, @NonNull ItemGameBinding firstItem,
      @NonNull ItemGameBinding secondItem, @NonNull ItemGameBinding thirdItem,
      @NonNull ItemGameBinding fourthItem) {
    this.root = root;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
    this.thirdItem = thirdItem;
    this.fourthItem = fourthItem;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemRecommendPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned page is not placed in
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecommendPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recommend_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecommendPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item0;
      View firstItem = ViewFinder.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }
      // Each entry is bound before the next id is looked up. A missing child inside item0
      // therefore throws from ItemGameBinding.bind before item1 is ever checked.
      ItemGameBinding binding_firstItem = ItemGameBinding.bind(firstItem);

      id = R.id.item1;
      View secondItem = ViewFinder.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }
      ItemGameBinding binding_secondItem = ItemGameBinding.bind(secondItem);

      id = R.id.item2;
      View thirdItem = ViewFinder.findChildViewById(rootView, id);
      if (thirdItem == null) {
        break missingId;
      }
      ItemGameBinding binding_thirdItem = ItemGameBinding.bind(thirdItem);

      id = R.id.item3;
      View fourthItem = ViewFinder.findChildViewById(rootView, id);
      if (fourthItem == null) {
        break missingId;
      }
      ItemGameBinding binding_fourthItem = ItemGameBinding.bind(fourthItem);

      // Field order follows the ids: firstItem wraps item0, and so on up to fourthItem, which
      // wraps item3.
      return new ItemRecommendPageBinding((LinearLayout) rootView, binding_firstItem,
          binding_secondItem, binding_thirdItem, binding_fourthItem);
    }
    // Only page-level misses reach this point, because this method never sets id to the id of a
    // child inside an entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
