/*
 * Binds the activity_home_emulator_game_detail layout for the emulator game detail screen. The
 * inflate overloads inflate the layout detached and hand the root to bind. bind casts the root
 * first, then runs twenty child lookups in a fixed order, and each lookup must succeed before the
 * next one is tried. When all of them succeed, the views go to the constructor, which keeps the
 * subset exposed as fields. Otherwise a NullPointerException names the first missing id, so later
 * ids are never checked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * Binding for the emulator game detail screen; main, hsvTags, llTags, sizeTitle and typeTitle are
 * passed in but not stored, yet all of them must be present for bind to succeed.
 */
public final class EmulatorGameDetailBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Resolved from fl_late_init_progress_a. It is grouped by id with progressBar
   * (pb_late_init_progress_a) and retry (tv_late_init_retry_a).
   */
  @NonNull
  public final FrameLayout lateInitProgress;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ImageView back;

  /**
   * Resolved from iv_divider; divider2 below comes from iv_divider_2.
   */
  @NonNull
  public final ImageView divider;

  @NonNull
  public final ImageView divider2;

  @NonNull
  public final ImageView download;

  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final ImageView search;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Resolved from sv_body.
   */
  @NonNull
  public final NestedScrollView scrollBody;

  @NonNull
  public final TextView downloadNumber;

  @NonNull
  public final TextView install;

  @NonNull
  public final TextView retry;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView type;

  /**
   * Parameters arrive in the order of bind's lookups. main is the same object as rootView, since
   * bind derives both from the one root view by the same cast.
   */
  public EmulatorGameDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull FrameLayout lateInitProgress,
      @NonNull FragmentContainerView fragmentContainer, @NonNull HorizontalScrollView hsvTags,
      @NonNull ImageView back, @NonNull ImageView divider, @NonNull ImageView divider2,
      @NonNull ImageView download, @NonNull CornerImageView icon, @NonNull ImageView search,
      @NonNull LinearLayout llTags, @NonNull ProgressBar progressBar,
      @NonNull NestedScrollView scrollBody, @NonNull TextView downloadNumber,
      @NonNull TextView install, @NonNull TextView retry, @NonNull TextView name,
      @NonNull TextView size, @NonNull TextView sizeTitle, @NonNull TextView type,
      @NonNull TextView typeTitle) {
    this.rootView = rootView;
    this.lateInitProgress = lateInitProgress;
    this.fragmentContainer = fragmentContainer;
    this.back = back;
    this.divider = divider;
    this.divider2 = divider2;
    this.download = download;
    this.icon = icon;
    this.search = search;
    this.progressBar = progressBar;
    this.scrollBody = scrollBody;
    this.downloadNumber = downloadNumber;
    this.install = install;
    this.retry = retry;
    this.name = name;
    this.size = size;
    this.type = type;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmulatorGameDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmulatorGameDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root rather than parent, which is the
    // view bind expects. Attaching, when asked for, happens through addView, and that requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_home_emulator_game_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmulatorGameDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The cast runs before any lookup. A root that is not a ConstraintLayout therefore fails
      // with ClassCastException, not with the missing-view message.
      ConstraintLayout main = (ConstraintLayout) rootView;

      // Lookups run in this order, and the first failure wins. For example, if both iv_back and
      // tv_name are absent, the exception names iv_back.
      id = R.id.fl_late_init_progress_a;
      FrameLayout lateInitProgress = ViewFinder.findChildViewById(rootView, id);
      if (lateInitProgress == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewFinder.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.hsv_tags;
      HorizontalScrollView hsvTags = ViewFinder.findChildViewById(rootView, id);
      if (hsvTags == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView back = ViewFinder.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.iv_divider;
      ImageView divider = ViewFinder.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_divider_2;
      ImageView divider2 = ViewFinder.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.iv_download;
      ImageView download = ViewFinder.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      CornerImageView icon = ViewFinder.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView search = ViewFinder.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.ll_tags;
      LinearLayout llTags = ViewFinder.findChildViewById(rootView, id);
      if (llTags == null) {
        break missingId;
      }

      id = R.id.pb_late_init_progress_a;
      ProgressBar progressBar = ViewFinder.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sv_body;
      NestedScrollView scrollBody = ViewFinder.findChildViewById(rootView, id);
      if (scrollBody == null) {
        break missingId;
      }

      id = R.id.tv_download_number;
      TextView downloadNumber = ViewFinder.findChildViewById(rootView, id);
      if (downloadNumber == null) {
        break missingId;
      }

      id = R.id.tv_install;
      TextView install = ViewFinder.findChildViewById(rootView, id);
      if (install == null) {
        break missingId;
      }

      id = R.id.tv_late_init_retry_a;
      TextView retry = ViewFinder.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView name = ViewFinder.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView size = ViewFinder.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.tv_size_title;
      TextView sizeTitle = ViewFinder.findChildViewById(rootView, id);
      if (sizeTitle == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView type = ViewFinder.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.tv_type_title;
      TextView typeTitle = ViewFinder.findChildViewById(rootView, id);
      if (typeTitle == null) {
        break missingId;
      }

      // Reaching this point means all twenty lookups returned non-null, so every @NonNull argument
      // is satisfied.
      return new EmulatorGameDetailBinding((ConstraintLayout) rootView, main, lateInitProgress,
          fragmentContainer, hsvTags, back, divider, divider2, download, icon, search, llTags,
          progressBar, scrollBody, downloadNumber, install, retry, name, size, sizeTitle, type,
          typeTitle);
    }
    // id still holds the lookup that failed. getResourceName gives its package:id/entry form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
