/*
 * Holds typed references to the views of the game-finding fragment layout, so callers can reach
 * them without repeated lookups. inflate builds the layout from R.layout.fragment_game_find,
 * optionally attaches it, and hands the root to bind. bind looks up each required child by id and
 * passes them all to the constructor. If any id is missing, bind throws a NullPointerException
 * naming the first one, so a binding returned by bind or inflate only ever holds non-null views.
 * The fields are final and set once, so they reflect the view tree as it was at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.xiawaninstall.tool.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

import viewutil.ViewFinder;

public final class FindGameBinding {
  public final ConstraintLayout rootView;

  public final ImageView classify;

  public final ImageView download;

  public final ImageView mask;

  public final ImageView search;

  public final MagicIndicator typeIndicator;

  public final TextView downloadNumber;

  public final TextView title;

  public final ViewPager2 gamePager;

  public FindGameBinding(ConstraintLayout rootView, ImageView classify, ImageView download,
      ImageView mask, ImageView search, MagicIndicator typeIndicator, TextView downloadNumber,
      TextView title, ViewPager2 gamePager) {
    this.rootView = rootView;
    this.classify = classify;
    this.download = download;
    this.mask = mask;
    this.search = search;
    this.typeIndicator = typeIndicator;
    this.downloadNumber = downloadNumber;
    this.title = title;
    this.gamePager = gamePager;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks ids up in a fixed order and stores each id in id before its lookup, so the error path
   * knows which one failed. For example, if iv_classify and iv_download are found but iv_mask is
   * not, id still equals R.id.iv_mask when the break fires, and the message names it. The root is
   * cast to ConstraintLayout only in the final return, so a root of another type throws
   * ClassCastException after all lookups succeed.
   */
  public static FindGameBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.iv_classify;
      ImageView classify = ViewFinder.findView(view, id);
      if (classify == null) {
        break missingId;
      }

      id = R.id.iv_download;
      ImageView download = ViewFinder.findView(view, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.iv_mask;
      ImageView mask = ViewFinder.findView(view, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView search = ViewFinder.findView(view, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.mi_type;
      MagicIndicator typeIndicator = ViewFinder.findView(view, id);
      if (typeIndicator == null) {
        break missingId;
      }

      id = R.id.tv_download_number;
      TextView downloadNumber = ViewFinder.findView(view, id);
      if (downloadNumber == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewFinder.findView(view, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vp_game;
      ViewPager2 gamePager = ViewFinder.findView(view, id);
      if (gamePager == null) {
        break missingId;
      }

      return new FindGameBinding((ConstraintLayout) view, classify, download, mask, search,
          typeIndicator, downloadNumber, title, gamePager);
    }
    // Reached only through a break. getResourceName turns the last attempted id into its full
    // resource name for the exception message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates without a parent, so the root gets no parent layout parameters and is not attached
   * anywhere.
   */
  public static FindGameBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToRoot false, so a given parent only supplies layout
   * parameters. Attaching is done afterwards by addView when attachToParent is true. Passing
   * attachToParent true with a null parent throws NullPointerException at addView.
   */
  public static FindGameBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_game_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
