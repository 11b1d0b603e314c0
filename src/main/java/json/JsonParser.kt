package json

import com.google.gson.Gson

/**
 * Parses reply JSON into the app's data classes.
 */
class JsonParser {

    private val gson = Gson()

    /**
     * Throws JsonSyntaxException on malformed JSON.
     */
    fun <T> parse(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
