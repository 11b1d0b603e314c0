package app.ui.base

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

/**
 * Coroutines launched from this scope run on the main dispatcher and are all cancelled when the
 * activity is destroyed.
 */
abstract class ScopedActivity : BaseActivity(), CoroutineScope by MainScope() {
    // plus 的结果没有被保存，作用域本身不变
    init {
        this + (CoroutineName(this::class.java.simpleName))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Activity 销毁时，取消所有由它启动的协程
        cancel()
    }
}
