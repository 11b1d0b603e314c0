package coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendLambda(
    override public val arity: Int,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion), FunctionBase<Any?> {
    /**
     * Before it is bound to a completion, the lambda prints like a plain function. Afterwards it
     * prints as a continuation with its stack trace element.
     */
    public override fun toString(): String =
        if (completion == null) {
            // not bound to a completion yet: render it as a plain lambda
            Reflection.renderLambdaToString(this)
        } else {
            super.toString()
        }
}
