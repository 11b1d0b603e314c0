package coroutines.internal

/**
 * Continuation stack frame that links to the frame of its caller
 * and can describe itself as a stack trace element.
 */
interface CoroutineStackFrame {
    /**
     * Indicates the next coroutine stack frame or `null` if there is none.
     */
    public val callerFrame: CoroutineStackFrame?

    /**
     * Returns a stack trace element for this stack frame.
     */
    public val stackTraceElement: StackTraceElement?
}
