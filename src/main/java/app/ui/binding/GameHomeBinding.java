/*
 * Wraps the game-home fragment layout, whose root is itself a FragmentContainerView, in a typed
 * binding. inflate builds the layout and passes the root to bind, which checks that it is non-null
 * and casts it. There are no child lookups, so the missing-id error used elsewhere cannot occur
 * here.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

import com.xiawaninstall.tool.R;

import java.util.Objects;

public final class GameHomeBinding {
  public final FragmentContainerView rootView;

  public GameHomeBinding(FragmentContainerView rootView, FragmentContainerView frameContent) {
    this.rootView = rootView;
  }

  public FragmentContainerView getRoot() {
    return rootView;
  }

  public static GameHomeBinding bind(View view) {
    // A null view fails here with a NullPointerException whose message is rootView, before the
    // cast is attempted.
    Objects.requireNonNull(view, "rootView");

    FragmentContainerView frameContent = (FragmentContainerView) view;

    return new GameHomeBinding((FragmentContainerView) view, frameContent);
  }

  public static GameHomeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The same attach rule as the other bindings applies: attachToParent true with a null parent
   * throws at addView.
   */
  public static GameHomeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_game_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
