package coroutines.internal

import kotlin.coroutines.Continuation

// Debug probe hooks; they do nothing here.
fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> {
    // Returns its argument unchanged, so callers can use the result in its place.
    return completion
}

fun probeCoroutineResumed(frame: Continuation<*>) {
}

fun probeCoroutineSuspended(frame: Continuation<*>) {
}
