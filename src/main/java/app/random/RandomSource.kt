package app.random

import app.platform.RandomSources
import java.io.Serializable

abstract class RandomSource {

    abstract fun nextInt(): Int

    class Default: RandomSource(), Serializable {
        override fun nextInt(): Int {
            return defaultSource.nextInt()
        }
    }

    companion object {
        /**
         * Shared instance that forwards every call to the platform source.
         */
        val Default: Default = RandomSource.Default()

        /**
         * Resolved once when the companion initialises and shared by every Default instance.
         */
        val defaultSource: RandomSource = RandomSources.platform()
    }
}
