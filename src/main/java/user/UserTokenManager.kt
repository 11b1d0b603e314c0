package user

/**
 * The token of the logged-in user for this run of the app.
 */
class UserTokenManager private constructor() {

    var token: String = ""

    companion object {
        /**
         * One instance, made on the first getInstance(). The token starts as "" and is never
         * stored.
         */
        private val INSTANCE by lazy { UserTokenManager() }

        @JvmStatic
        fun getInstance(): UserTokenManager = INSTANCE
    }
}
