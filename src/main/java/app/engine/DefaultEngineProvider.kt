package app.engine

/**
 * Supplies the engine by overriding b with a fresh n6.a_2 on each call.
 */
class DefaultEngineProvider : e6.a_2() {
    override fun b(): m6.c_2 {
        return n6.a_2()
    }
}
