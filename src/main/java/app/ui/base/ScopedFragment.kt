/*
 * Fragment base that owns a main-thread coroutine scope and cancels it when the view is destroyed.
 * It builds a fresh scope on the next access, so a recreated view can launch work again.
 */
package app.ui.base

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus

abstract class ScopedFragment : TouchFragment() {
    private var scopeField: CoroutineScope = newScope()

    // 如果取消了 (比如用户离开了又回来)，就重新创建一个新的
    val scope: CoroutineScope
        get() {
            if (!scopeField.isActive) {
                scopeField = newScope()
            }
            return scopeField
        }

    private fun newScope(): CoroutineScope {
        // 主线程作用域，协程名为类名
        return MainScope() + (CoroutineName(javaClass.simpleName))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 既然视图没了，上层逻辑就没必要跑了
        scope.cancel()
    }
}
