/*
 * Base layout for game list views: subclasses fill the list, react to download events and handle a
 * more action, while this class holds the item click and item-button click callbacks.
 * ItemEventAdapter turns each download callback into an ItemEvent and hands it to one dispatch
 * method, which a view can forward to handleEvent.
 */
package app.emulator.download

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.download.DownloadListener2
import com.jaldevex.install.data.GameItemData

abstract class GameListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    abstract fun setData(data: MutableList<GameItemData>)

    var mOnItemClickListener: ((item: GameItemData, pos: Int) -> Unit)? = null
    var mOnItemButtonListener: ((item: GameItemData, pos: Int) -> Unit)? = null

    fun setOnItemClickListener(listener: ((item: GameItemData, pos: Int) -> Unit)?) {
        mOnItemClickListener = listener
    }

    fun setOnItemButtonClickListener(listener: ((item: GameItemData, pos: Int) -> Unit)?) {
        mOnItemButtonListener = listener
    }

    abstract fun handleEvent(event: ItemEvent): Boolean

    abstract fun setOnMoreClickListener(listener: () -> Unit)

    /**
     * Type codes come from ItemEventAdapter: 0 progress, 1 start, 2 pause, 3 complete, 4 removed
     * (with its gameId), 5 cancelled.
     */
    class ItemEvent(val type: Int, val progress: Float, val apk: String?, val path: String? = null, val gameId: String? = null) {

        companion object
    }

    /**
     * Every callback is final, so a subclass decides only where events go, in dispatch; the apk
     * name is carried in every event.
     */
    abstract class ItemEventAdapter : DownloadListener2 {
        abstract fun dispatch(event: ItemEvent)
        final override fun onStart(apk: String) {
            dispatch(ItemEvent(1, 0f, apk))
        }

        final override fun onCancel(apk: String) {
            // A cancel sends two events in this order: cancelled, then a progress event with value
            // 0.
            dispatch(ItemEvent(5, 0f, apk))
            dispatch(ItemEvent(0, 0f, apk))
        }

        final override fun onPause(apk: String) {
            dispatch(ItemEvent(2, 0f, apk))
        }

        final override fun onProgress(apk: String, size: Long, progress: Float) {
            dispatch(ItemEvent(0, progress, apk))
        }

        final override fun onComplete(apk: String, path: String) {
            // Completion reports progress 1 and carries the path of the finished file.
            dispatch(ItemEvent(3, 1f, apk, path))
        }

        final override fun onRemove(apk: String, gameId: String?) {
            dispatch(ItemEvent(4, 0f, apk, gameId = gameId))
        }
    }
}
