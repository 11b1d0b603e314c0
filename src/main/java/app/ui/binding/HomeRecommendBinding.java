/*
 * Binds the home recommendation fragment layout: a RelativeLayout root holding a banner, a search
 * header, news cards, several recommendation widgets, an evaluation list and a pull-to-refresh
 * container. inflate produces the layout and passes its root to bind. bind looks up every required
 * id in a fixed order and builds two nested RecommendScrollBinding instances for the included
 * sections. The binding is constructed only if all lookups succeed; otherwise bind throws a
 * NullPointerException naming the first id that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.FigureIndicatorView;
import com.jaldevex.install.widget.NestedCeilingScrollView;
import com.jaldevex.install.widget.ProjectionLinearLayout;
import com.jaldevex.install.widget.RecommendLine;
import com.jaldevex.install.widget.RecommendRank;
import com.jaldevex.install.widget.RecommendScorePager;
import com.jaldevex.install.widget.RecommendTimeline;
import com.xiawaninstall.tool.R;
import com.zhpan.bannerview.BannerViewPager;

import viewutil.ViewFinder;

public final class HomeRecommendBinding {
  public final RelativeLayout rootView;

  /**
   * The top banner, found under bv_top.
   */
  public final BannerViewPager banner;

  /**
   * The et_search text field. The separate iv_search icon is looked up in bind as search2.
   */
  public final EditText search;

  /**
   * Nested binding for the ic_editor_recommend include, built by RecommendScrollBinding.bind on
   * that include's root view.
   */
  public final RecommendScrollBinding editorRecommend;

  /**
   * Nested binding for the ic_overseas include, built the same way as editorRecommend.
   */
  public final RecommendScrollBinding overseas;

  public final FigureIndicatorView indicatorBelow;

  public final CornerImageView bgNewsDown;

  public final CornerImageView bgNewsUp;

  public final CornerImageView dailyFind;

  public final ImageView download;

  public final CornerImageView imageNewsDown;

  public final CornerImageView imageNewsUp;

  /**
   * The ll_body container, typed as ProjectionLinearLayout.
   */
  public final ProjectionLinearLayout body;

  public final LinearLayout navigation;

  /**
   * Found under the id recommend_hotPro.
   */
  public final RecommendScorePager hotPager;

  public final RecommendRank rank;

  /**
   * Found under recommend_steam and typed as RecommendLine.
   */
  public final RecommendLine steam;

  public final RecommendTimeline timeline;

  public final RecyclerView evaluation;

  /**
   * The srl_body pull-to-refresh container.
   */
  public final SwipeRefreshLayout refreshLayout;

  public final TextView downloadNumber;

  public final TextView newsSubtitleDown;

  public final TextView newsSubtitleUp;

  public final TextView newsTitleDown;

  public final TextView newsTitleUp;

  /**
   * Takes the views in exactly the order bind passes them. Many neighbouring parameters share a
   * type, such as the CornerImageView and TextView runs, so a reordering here or in bind would
   * still compile but would wire the wrong views to the fields.
   */
  public HomeRecommendBinding(RelativeLayout rootView, BannerViewPager banner, EditText search,
      RelativeLayout headerSearch, RecommendScrollBinding editorRecommend, RecommendScrollBinding overseas,
      FigureIndicatorView indicatorBelow, CornerImageView bgNewsDown, CornerImageView bgNewsUp,
      CornerImageView dailyFind, ImageView download, CornerImageView imageNewsDown,
      CornerImageView imageNewsUp, ImageView search2, ProjectionLinearLayout body,
      LinearLayout navigation, RelativeLayout lvSearch, RecommendScorePager hotPager,
      RecommendRank rank, RecommendLine steam, RecommendTimeline timeline, RecyclerView evaluation,
      SwipeRefreshLayout refreshLayout, NestedCeilingScrollView scrollBody, TextView downloadNumber,
      TextView evaluationTitle, TextView newsSubtitleDown, TextView newsSubtitleUp,
      TextView newsTitleDown, TextView newsTitleUp) {
    this.rootView = rootView;
    this.banner = banner;
    this.search = search;
    this.editorRecommend = editorRecommend;
    this.overseas = overseas;
    this.indicatorBelow = indicatorBelow;
    this.bgNewsDown = bgNewsDown;
    this.bgNewsUp = bgNewsUp;
    this.dailyFind = dailyFind;
    this.download = download;
    this.imageNewsDown = imageNewsDown;
    this.imageNewsUp = imageNewsUp;
    this.body = body;
    this.navigation = navigation;
    this.hotPager = hotPager;
    this.rank = rank;
    this.steam = steam;
    this.timeline = timeline;
    this.evaluation = evaluation;
    this.refreshLayout = refreshLayout;
    this.downloadNumber = downloadNumber;
    this.newsSubtitleDown = newsSubtitleDown;
    this.newsSubtitleUp = newsSubtitleUp;
    this.newsTitleDown = newsTitleDown;
    this.newsTitleUp = newsTitleUp;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Each step writes the id first, then looks it up, then breaks out of the labelled block on
   * null, so a failure leaves id set to the id that was not found. For example, if srl_body is
   * absent, id is R.id.srl_body when control leaves the block, and the exception names that
   * resource. Every lookup searches within view, and every one is required for bind to succeed.
   */
  public static HomeRecommendBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.bv_top;
      BannerViewPager banner = ViewFinder.findView(view, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText search = ViewFinder.findView(view, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.header_search;
      RelativeLayout headerSearch = ViewFinder.findView(view, id);
      if (headerSearch == null) {
        break missingId;
      }

      id = R.id.ic_editor_recommend;
      // The ic_ ids are included layouts. Each one is bound again as a RecommendScrollBinding,
      // which may throw for an id inside the include.
      View icEditorRecommend = ViewFinder.findView(view, id);
      if (icEditorRecommend == null) {
        break missingId;
      }
      // Bound only after the null check above, so RecommendScrollBinding.bind never receives a
      // missing include root.
      RecommendScrollBinding editorRecommend = RecommendScrollBinding.bind(icEditorRecommend);

      id = R.id.ic_overseas;
      View icOverseas = ViewFinder.findView(view, id);
      if (icOverseas == null) {
        break missingId;
      }
      RecommendScrollBinding overseas = RecommendScrollBinding.bind(icOverseas);

      id = R.id.indicator_below;
      FigureIndicatorView indicatorBelow = ViewFinder.findView(view, id);
      if (indicatorBelow == null) {
        break missingId;
      }

      id = R.id.iv_bg_news_down;
      CornerImageView bgNewsDown = ViewFinder.findView(view, id);
      if (bgNewsDown == null) {
        break missingId;
      }

      id = R.id.iv_bg_news_up;
      CornerImageView bgNewsUp = ViewFinder.findView(view, id);
      if (bgNewsUp == null) {
        break missingId;
      }

      id = R.id.iv_daily_find;
      CornerImageView dailyFind = ViewFinder.findView(view, id);
      if (dailyFind == null) {
        break missingId;
      }

      // iv_download and tv_download_number are the same ids that FindGameBinding uses; each
      // binding looks them up only within its own root.
      id = R.id.iv_download;
      ImageView download = ViewFinder.findView(view, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.iv_image_news_down;
      CornerImageView imageNewsDown = ViewFinder.findView(view, id);
      if (imageNewsDown == null) {
        break missingId;
      }

      id = R.id.iv_image_news_up;
      CornerImageView imageNewsUp = ViewFinder.findView(view, id);
      if (imageNewsUp == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView search2 = ViewFinder.findView(view, id);
      if (search2 == null) {
        break missingId;
      }

      id = R.id.ll_body;
      ProjectionLinearLayout body = ViewFinder.findView(view, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.ll_navigation;
      LinearLayout navigation = ViewFinder.findView(view, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.lv_search;
      RelativeLayout lvSearch = ViewFinder.findView(view, id);
      if (lvSearch == null) {
        break missingId;
      }

      id = R.id.recommend_hotPro;
      RecommendScorePager hotPager = ViewFinder.findView(view, id);
      if (hotPager == null) {
        break missingId;
      }

      id = R.id.recommend_rank;
      RecommendRank rank = ViewFinder.findView(view, id);
      if (rank == null) {
        break missingId;
      }

      id = R.id.recommend_steam;
      RecommendLine steam = ViewFinder.findView(view, id);
      if (steam == null) {
        break missingId;
      }

      id = R.id.recommend_timeline;
      RecommendTimeline timeline = ViewFinder.findView(view, id);
      if (timeline == null) {
        break missingId;
      }

      id = R.id.rv_evaluation;
      RecyclerView evaluation = ViewFinder.findView(view, id);
      if (evaluation == null) {
        break missingId;
      }

      id = R.id.srl_body;
      SwipeRefreshLayout refreshLayout = ViewFinder.findView(view, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.sv_body;
      NestedCeilingScrollView scrollBody = ViewFinder.findView(view, id);
      if (scrollBody == null) {
        break missingId;
      }

      id = R.id.tv_download_number;
      TextView downloadNumber = ViewFinder.findView(view, id);
      if (downloadNumber == null) {
        break missingId;
      }

      id = R.id.tv_evaluation_title;
      TextView evaluationTitle = ViewFinder.findView(view, id);
      if (evaluationTitle == null) {
        break missingId;
      }

      id = R.id.tv_news_subtitle_down;
      TextView newsSubtitleDown = ViewFinder.findView(view, id);
      if (newsSubtitleDown == null) {
        break missingId;
      }

      id = R.id.tv_news_subtitle_up;
      TextView newsSubtitleUp = ViewFinder.findView(view, id);
      if (newsSubtitleUp == null) {
        break missingId;
      }

      id = R.id.tv_news_title_down;
      TextView newsTitleDown = ViewFinder.findView(view, id);
      if (newsTitleDown == null) {
        break missingId;
      }

      id = R.id.tv_news_title_up;
      TextView newsTitleUp = ViewFinder.findView(view, id);
      if (newsTitleUp == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after every lookup has succeeded. A wrong root
      // type therefore throws ClassCastException rather than the missing-id error.
      return new HomeRecommendBinding((RelativeLayout) view, banner, search, headerSearch,
          editorRecommend, overseas, indicatorBelow, bgNewsDown, bgNewsUp, dailyFind, download,
          imageNewsDown, imageNewsUp, search2, body, navigation, lvSearch, hotPager, rank, steam,
          timeline, evaluation, refreshLayout, scrollBody, downloadNumber, evaluationTitle,
          newsSubtitleDown, newsSubtitleUp, newsTitleDown, newsTitleUp);
    }
    // Only reached via a break. The message carries the full resource name of the id that failed.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static HomeRecommendBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView throws
   * NullPointerException.
   */
  public static HomeRecommendBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
