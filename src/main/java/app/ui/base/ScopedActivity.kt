/*
 * Activity base that is itself a coroutine scope on the main dispatcher, named after the concrete
 * class, and that cancels every coroutine it started when the activity is destroyed.
 */
package app.ui.base

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus
import kotlin.coroutines.CoroutineContext

abstract class ScopedActivity : BaseActivity(), CoroutineScope {
    // 主线程作用域，协程名为类名
    override val coroutineContext: CoroutineContext =
        (MainScope() + CoroutineName(this::class.java.simpleName)).coroutineContext

    override fun onDestroy() {
        super.onDestroy()
        // Activity 销毁时，取消所有由它启动的协程
        cancel()
    }
}
