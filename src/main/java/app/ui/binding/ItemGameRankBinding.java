package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;
import com.xiawaninstall.tool.R;

import viewutil.ViewFinder;

/**
 * A view binding class for the corresponding layout file {@code res/layout/item_game_rank.xml}. Note that
 * layout attributes such as id and style information are not represented here, only the view
 * hierarchy.
 *
 * <p>This class supports binding using {@code inflate} for view hierarchies loaded dynamically, or
 * using {@code bind} for view hierarchies attached to a parent at design-time.
 */
public final class ItemGameRankBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Fields after getRoot are still assigned in the constructor, so declaration order here does not
   * matter.
   */
  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final DownloadProgressTextView download;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView type;

  @NonNull
  public final TextView rank;

  @NonNull
  public static ItemGameRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_game_rank, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws NullPointerException if attachToParent is true with a null parent, before binding.
    return ItemGameRankBinding.bind(root);
  }

  @NonNull
  public static ItemGameRankBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up so the error can name it.
    int id;
    missingId: {
      id = R.id.iv_game_icon;
      CornerImageView icon = ViewFinder.findChildViewById(rootView, id);
      if (icon==null) {
        break missingId;
      }


      // gameInfo is required but not stored; removing it from the layout breaks binding.
      id = R.id.ll_game_info;
      LinearLayout gameInfo = ViewFinder.findChildViewById(rootView, id);
      if (gameInfo==null) {
        break missingId;
      }


      id = R.id.tv_game_download;
      DownloadProgressTextView download = ViewFinder.findChildViewById(rootView, id);
      if (download==null) {
        break missingId;
      }


      id = R.id.tv_game_name;
      TextView name = ViewFinder.findChildViewById(rootView, id);
      if (name==null) {
        break missingId;
      }


      id = R.id.tv_game_size;
      TextView size = ViewFinder.findChildViewById(rootView, id);
      if (size==null) {
        break missingId;
      }


      id = R.id.tv_game_type;
      TextView type = ViewFinder.findChildViewById(rootView, id);
      if (type==null) {
        break missingId;
      }


      id = R.id.tv_rank;
      TextView rank = ViewFinder.findChildViewById(rootView, id);
      if (rank==null) {
        break missingId;
      }


      // Root must be a RelativeLayout.
      return new ItemGameRankBinding((RelativeLayout) rootView, icon, gameInfo, download, name, size,
          type, rank);
    }

    // Missing id error handling
    throw new NullPointerException(
        "Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }

  public ItemGameRankBinding(@NonNull RelativeLayout rootView, @NonNull CornerImageView icon,
      @NonNull LinearLayout gameInfo, @NonNull DownloadProgressTextView download,
      @NonNull TextView name, @NonNull TextView size, @NonNull TextView type,
      @NonNull TextView rank) {
    this.rootView = rootView;
    this.icon = icon;
    this.download = download;
    this.name = name;
    this.size = size;
    this.type = type;
    this.rank = rank;
  }
}
