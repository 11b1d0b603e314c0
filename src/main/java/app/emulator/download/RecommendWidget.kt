package app.emulator.download

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.jaldevex.install.data.GameItemData

/**
 * Base of the feed's game widgets (RecommendLine, RecommendRank, RecommendScorePager): a vertical
 * layout that each widget merges its own layout into, with the item and button click listeners
 * and the download states that keep the widgets' buttons current.
 */
abstract class RecommendWidget(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr) {

    var mOnItemClickListener: ((GameItemData, Int) -> Unit)? = null
    var mOnItemButtonListener: ((GameItemData, Int) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun setOnItemClickListener(listener: ((GameItemData, Int) -> Unit)?) {
        mOnItemClickListener = listener
    }

    fun setOnItemButtonClickListener(listener: ((GameItemData, Int) -> Unit)?) {
        mOnItemButtonListener = listener
    }

    abstract fun setData(list: List<GameItemData>)

    abstract fun setOnMoreClickListener(listener: () -> Unit)

    /**
     * Updates the items this widget shows for state's download. Returns whether the widget shows
     * that download, so its owner keeps offering it the later states of the same URL.
     */
    abstract fun onDownloadStateChanged(state: DownloadState): Boolean

    /**
     * One change of a download, as the download manager reports it to its ItemStateListeners.
     *
     * [progress] is the fraction done, 0 to 1; a negative value means "unchanged", and receivers
     * keep the progress they last had. [gameId] is the task's game id where the manager knows it
     * (it must, for status 5, since the task is gone by then); receivers that match by game id
     * look it up from the task of [url] when it is null.
     *
     * [status], with what receivers show for it (as an item status: 1 progress, 2 "继续", 3
     * "安装", 0 "下载"):
     * - 0: downloading, [progress] current; shown as the percentage (item status 1).
     * - 1: paused, by the user or because the download failed; shown as "继续" (item status 2).
     * - 2: cancelled; shown as "下载" again (item status 0).
     * - 3: finished, the file is ready to install, [progress] 1; shown as "安装" (item status 3).
     * - 4: a task was added, so the task count changed: download badges refresh; items show
     *   "下载" (item status 0) until the first status 0 arrives.
     * - 5: a task was removed, so the task count changed: download badges refresh; items show
     *   "下载" (item status 0).
     */
    class DownloadState(
        val url: String,
        val progress: Float,
        val status: Int,
        val gameId: String? = null
    )

    /**
     * Registered with the download manager to receive every DownloadState. Calls may come on the
     * download threads, not the main thread.
     */
    interface ItemStateListener {
        fun onItemStateChanged(state: DownloadState)
    }
}
