package app.download

/**
 * File names taken from a URL or a path: the part after the last '/'.
 */
object FileNameUtil {

    /** The URL's last path segment, without query or fragment. */
    fun fromUrl(url: String): String = fromPath(url.substringBefore('#').substringBefore('?'))

    /**
     * A path without '/' is returned whole, and one ending in '/' gives an empty name.
     */
    fun fromPath(path: String): String = path.substringAfterLast('/')
}
