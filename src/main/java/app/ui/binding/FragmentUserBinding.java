/*
 * Wraps the view tree of the user screen layout, whose root is a ScrollView, and holds typed
 * references to its avatar, menu rows and text labels. Callers can inflate the layout through
 * either inflate overload, both of which end in bind, or call bind directly on a tree that already
 * exists. bind looks up each required child by id in a fixed order and builds the binding only
 * when every lookup succeeds. The first missing id stops the search and is reported in a
 * NullPointerException, so bind never returns a partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * A view binding class for the corresponding layout file {@code res/layout/fragment_user.xml}. Note that
 * layout attributes such as id and style information are not represented here, only the view
 * hierarchy.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a view by the layout inflater.
 */
public final class FragmentUserBinding {
  @NonNull
  public final ScrollView root;

  @NonNull
  public final CornerImageView avatar;

  @NonNull
  public final LinearLayout about;

  @NonNull
  public final LinearLayout downloadManage;

  @NonNull
  public final LinearLayout feedback;

  @NonNull
  public final LinearLayout privacyPolicy;

  @NonNull
  public final LinearLayout uninstall;

  @NonNull
  public final LinearLayout userAgreement;

  @NonNull
  public final TextView collection;

  @NonNull
  public final TextView emulator;

  @NonNull
  public final TextView gift;

  @NonNull
  public final TextView subscribe;

  @NonNull
  public final TextView username;

  /**
   * bind passes the views in the same order it looks them up. Anyone calling this constructor
   * directly must supply non-null views of the matching types.
   */
  public FragmentUserBinding(@NonNull ScrollView root, @NonNull CornerImageView avatar,
      @NonNull LinearLayout about, @NonNull ConstraintLayout blockOne, @NonNull LinearLayout blockTwo,
      @NonNull LinearLayout downloadManage, @NonNull LinearLayout feedback,
      @NonNull LinearLayout privacyPolicy, @NonNull LinearLayout uninstall,
      @NonNull LinearLayout userAgreement, @NonNull TextView collection, @NonNull TextView emulator,
      @NonNull TextView gift, @NonNull TextView subscribe, @NonNull TextView username) {
    this.root = root;
    this.avatar = avatar;
    this.about = about;
    this.downloadManage = downloadManage;
    this.feedback = feedback;
    this.privacyPolicy = privacyPolicy;
    this.uninstall = uninstall;
    this.userAgreement = userAgreement;
    this.collection = collection;
    this.emulator = emulator;
    this.gift = gift;
    this.subscribe = subscribe;
    this.username = username;
  }

  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the other overload with a null parent and false, so the view is inflated
    // with no parent to supply layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot set to false even when attaching is requested. This makes the
    // returned View the layout root itself rather than the parent; attaching is then done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_user, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first, so a break leaves id holding the first view that was not
    // found. For example, if iv_user is found but ll_about is not, id equals R.id.ll_about when
    // control reaches the throw.
    missingId: {
      id = R.id.iv_user;
      CornerImageView avatar = ViewFinder.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.ll_about;
      LinearLayout about = ViewFinder.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.ll_block_1;
      ConstraintLayout blockOne = ViewFinder.findChildViewById(rootView, id);
      if (blockOne == null) {
        break missingId;
      }

      id = R.id.ll_block_2;
      LinearLayout blockTwo = ViewFinder.findChildViewById(rootView, id);
      if (blockTwo == null) {
        break missingId;
      }

      id = R.id.ll_download_manage;
      LinearLayout downloadManage = ViewFinder.findChildViewById(rootView, id);
      if (downloadManage == null) {
        break missingId;
      }

      id = R.id.ll_feedback;
      LinearLayout feedback = ViewFinder.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.ll_privacy_policy;
      LinearLayout privacyPolicy = ViewFinder.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.ll_uninstall;
      LinearLayout uninstall = ViewFinder.findChildViewById(rootView, id);
      if (uninstall == null) {
        break missingId;
      }

      id = R.id.ll_user_agreement;
      LinearLayout userAgreement = ViewFinder.findChildViewById(rootView, id);
      if (userAgreement == null) {
        break missingId;
      }

      id = R.id.tv_collection;
      TextView collection = ViewFinder.findChildViewById(rootView, id);
      if (collection == null) {
        break missingId;
      }

      id = R.id.tv_emulator;
      TextView emulator = ViewFinder.findChildViewById(rootView, id);
      if (emulator == null) {
        break missingId;
      }

      id = R.id.tv_gift;
      TextView gift = ViewFinder.findChildViewById(rootView, id);
      if (gift == null) {
        break missingId;
      }

      id = R.id.tv_subscribe;
      TextView subscribe = ViewFinder.findChildViewById(rootView, id);
      if (subscribe == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView username = ViewFinder.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // rootView must itself be a ScrollView, otherwise this cast throws ClassCastException. The
      // checks above only test the children, not the type of the root.
      return new FragmentUserBinding((ScrollView) rootView, avatar, about, blockOne, blockTwo,
          downloadManage, feedback, privacyPolicy, uninstall, userAgreement, collection, emulator,
          gift, subscribe, username);
    }
    // Reached only through a break. getResourceName turns the stored id into its full resource
    // name, so in the example above the message ends with a name ending in id/ll_about.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
