/*
 * Binds the views of the activity_daily_find layout to typed fields. Either inflate overload
 * builds the view tree and passes it to bind. bind looks up each required child by id in a fixed
 * order and builds the binding only when every lookup succeeds; otherwise it throws, naming the
 * first id it failed to find. The root has to be a ConstraintLayout, because bind casts it to one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

public final class DailyFindBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvNav;

  @NonNull
  public final ViewPager2 vpDetail;

  /**
   * The tv_title view has to be found for bind to succeed, but the constructor stores no field for
   * it, so callers can reach only the back button, the nav list and the pager.
   */
  public DailyFindBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
      @NonNull RecyclerView rvNav, @NonNull TextView tvTitle, @NonNull ViewPager2 vpDetail) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvNav = rvNav;
    this.vpDetail = vpDetail;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyFindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always passed false, so the returned view is the layout root itself rather
    // than parent, while parent still supplies the layout params. A true attachToParent therefore
    // needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.activity_daily_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailyFindBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewFinder.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rv_nav;
      RecyclerView rvNav = ViewFinder.findChildViewById(rootView, id);
      if (rvNav == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewFinder.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vp_detail;
      ViewPager2 vpDetail = ViewFinder.findChildViewById(rootView, id);
      if (vpDetail == null) {
        break missingId;
      }

      return new DailyFindBinding((ConstraintLayout) rootView, ivBack, rvNav, tvTitle, vpDetail);
    }
    // The break leaves id holding the lookup that failed, and getResourceName turns that id into
    // its package:id/entry name. For example, a layout that has iv_back but lacks rv_nav ends here
    // with rv_nav in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
