package app.random2

import app.random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadRandomProvider : RandomProvider() {

    override fun createRandom(): Random {
        // Returns the calling thread's own generator, so the instance must not be shared with
        // other threads.
        return ThreadLocalRandom.current()
    }
}
