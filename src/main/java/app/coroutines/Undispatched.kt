package app.coroutines

import coroutines.internal.h_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import s6.m0_2
import s6.w1_2
import s6.w_2
import u6.t_2
import u6.u_2
import u6.z_2

@Suppress("UNCHECKED_CAST")
public fun <R, T> (suspend (R) -> T).startNotDispatchedCoroutine(
    receiver: R,
    completion: Continuation<T>
) {
    // The final result and any failure are reported to actualCompletion, not directly to
    // completion.
    val actualCompletion: Continuation<T> = h_2.a(completion)
    var startNotUndispatched: Any? = null
    try {

        val context: CoroutineContext = completion.context
        // Update the thread context
        val oldValue = z_2.c(context, null)

        // The body runs on the caller's thread with no dispatch. The finally restores the saved
        // context even if the body throws, before the catch below reports the failure.
        startNotUndispatched = try {
            // 调用SuspendLambda中的invoke()，进行协程逻辑的执行
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            //恢复CoroutineContext中的线程快照，防止对调用代码块的线程环境造成影响
            z_2.a(context, oldValue)
        }
        //若协程挂起,则直接返回
        if (startNotUndispatched === COROUTINE_SUSPENDED)
            // Completion will be resumed later by the suspended body, so nothing is reported here.
            return

    } catch (e: Throwable) {
        // Resume with exception
        actualCompletion.resumeWith(Result.failure(e))
        // Return so a failure is not followed by a success resume.
        return
    }
    // 把协程的执行结果通知给completion
    actualCompletion.resumeWith(Result.success(startNotUndispatched as T))
}



/**
 * Returns COROUTINE_SUSPENDED or the final value. A failure state is thrown to the caller, not
 * returned.
 */
public fun <T, R> t_2<in T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result: Any? = try {
        // An exception from the block becomes a w_2 state, so it goes through the same c0 path as
        // a normal result.
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // 执行中的异常包装为异常完成状态
        w_2(e, false)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val coroutineState = c0(result)
    return if (coroutineState === w1_2.b) {
        // 仍在等待子协程完成，按挂起处理
        COROUTINE_SUSPENDED
    } else {
        if (coroutineState is w_2) {
            val exception = coroutineState.a
            val continuation = g
            throw if (m0_2.d() && continuation is CoroutineStackFrame) u_2.a(exception, continuation) else exception
        }
        w1_2.h(coroutineState)
    }
}
