/*
 * Starts coroutines through their dispatcher in cancellable mode, and passes any exception thrown
 * while starting to the completion continuation instead of throwing it to the caller. One helper
 * resumes a continuation that already exists; the other first creates a coroutine from a suspend
 * function and its receiver.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

@OptIn(InternalCoroutinesApi::class)
public fun Continuation<Unit>.startNotExceptionTransparent(completion: Continuation<*>) {
    try {
        val dispatched = intercepted()
        dispatched.resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        // 启动失败时把异常交给completion
        completion.resumeWith(Result.failure(e))
    }
}

@OptIn(InternalCoroutinesApi::class)
public fun <R, T> (suspend (R) -> T).startCoroutineWith(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // 创建并拦截协程后以可取消方式启动
        val dispatched = createCoroutineUnintercepted(receiver, completion).intercepted()
        // onCancellation is passed through unchanged; null means no handler is given.
        dispatched.resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
