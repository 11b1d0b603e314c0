package app.update

import android.util.Xml
import org.xmlpull.v1.XmlPullParser

/**
 * The newest version the update config offers: its name, its status (1: the update is required;
 * 0 when the config names none) and its APK's address.
 */
data class PermissionState(val versionName: String, val status: Int, val url: String) {

    companion object {
        /**
         * Reads the config's <versionName>, <status> and <apkUrl> elements.
         */
        fun parse(xml: String): PermissionState {
            val values = HashMap<String, String>()
            val parser = Xml.newPullParser()
            parser.setInput(xml.reader())
            var name = ""
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> name = parser.name
                    XmlPullParser.TEXT -> if (parser.text.isNotBlank()) values[name] = parser.text.trim()
                }
            }
            return PermissionState(values["versionName"].orEmpty(), values["status"]?.toIntOrNull() ?: 0, values["apkUrl"].orEmpty())
        }
    }
}
