package app.emulator

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {

    /**
     * The date of a time in milliseconds, as "yyyy-MM-dd" in the device's time zone.
     */
    @JvmStatic
    fun format(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))
}
