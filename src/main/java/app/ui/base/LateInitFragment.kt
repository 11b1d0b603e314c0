/*
 * Base fragment that shows a waiting frame while it loads and then reveals its content. When the
 * view is created, it launches a coroutine in the fragment's scope. That coroutine waits briefly,
 * runs initializeSuspend on the IO dispatcher, hides the spinner and calls onLateInit on the main
 * thread. It then hides the whole frame unless a caller asked to keep it. showInitError keeps the
 * frame and swaps the spinner for a retry text, and a tap on that text restarts the same sequence.
 */
package app.ui.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class LateInitFragment : ScopedFragment() {

    /**
     * Becomes true only after the whole sequence finishes without being cancelled; a retry resets
     * it to false.
     */
    var isLateInitDone: Boolean = false
        private set
    /**
     * When true, the last step leaves the progress frame visible, which the error view relies on.
     */
    private var notHideWaiting: Boolean = false
    private var initJob: Job? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        startInitialization()
    }

    abstract fun onContentReady()


    private fun hideProgressFrame() {
        // The id is resolved by name at run time, and only direct children of the root view are
        // searched.
        val progressFrame = context?.resources?.getIdentifier("fl_late_init_progress", "id", context?.packageName)
        if (view == null) return
        val parent = view as ViewGroup
        if (progressFrame == null) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.id == progressFrame) {
                child.visibility = View.GONE
            }
        }
    }
    private fun hideProgressBar(){
        val progressFrame = context?.resources
            ?.getIdentifier("fl_late_init_progress", "id", context?.packageName)
        val progress = context?.resources
            ?.getIdentifier("pb_late_init_progress", "id", context?.packageName)
        if (view == null) return
        val parent = view as ViewGroup
        if (progressFrame==null||progress==null){
            return
        }
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.id == progressFrame) {
                child.findViewById<ProgressBar>(progress)?.visibility = View.GONE
            }
        }
    }

    /**
     * The default runs loadData, the hook of fragments that only load their data here.
     */
    open suspend fun initializeSuspend() {
        loadData()
    }

    open suspend fun loadData() {
    }

    open fun onInitFinished() {
    }

    abstract fun onLateInit()

    fun requestNotHideWaitingBackground(notHide: Boolean = true) {
        notHideWaiting = notHide
    }

    fun startInitialization() {
        // 取消之前可能存在的任务
        initJob?.let { if (it.isActive) it.cancel() }

        initJob = scope.launch {
            // The fixed pauses of 200, 50 and 100 ms add about 350 ms to the load time before the
            // frame hides.
            delay(200)

            // 在后台线程执行异步初始化工作
            withContext(Dispatchers.IO) {
                initializeSuspend()
            }
            // withContext returns to the scope's main dispatcher, so the views are touched on the
            // main thread here.
            hideProgressBar()
            delay(50)
            onLateInit()
            delay(100)
            // --- 任务成功完成 ---
            //    检查协程是否在任务执行期间被取消
            if (!isActive) return@launch
            if (!notHideWaiting){
                hideProgressFrame()
            }
            isLateInitDone = true;
        }
    }



    fun showInitError(){
        try {
            requestNotHideWaitingBackground()
            // The frame is shown again even if the sequence already hid it; requireView throws
            // once the view is gone, and the catch absorbs that.
            requireView().findViewById<FrameLayout>(R.id.fl_late_init_progress).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_late_init_retry).setOnClickListener{
                onRetryClick(it)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    private fun onRetryClick(v:View){
        requireView().findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.VISIBLE
        // Clears the keep-frame request so that a successful retry hides the frame again.
        requestNotHideWaitingBackground(false)
        isLateInitDone = false
        startInitialization()
    }


}
