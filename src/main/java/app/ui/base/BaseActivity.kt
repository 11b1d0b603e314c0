package app.ui.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The whole text of an asset file, read as UTF-8.
     */
    fun readAsset(name: String): String {
        return assets.open(name).bufferedReader().use { it.readText() }
    }
}
