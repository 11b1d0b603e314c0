package app.random

import java.util.Random

class ThreadLocalRandomSource: PlatformRandom() {

    private val implStorage = ImplStorage()

    /**
     * Each call delegates to the storage, which supplies the Random for the calling thread.
     */
    override fun getRandom(): Random = implStorage.get()
}
