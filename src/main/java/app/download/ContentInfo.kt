package app.download

/**
 * A download's length in bytes and the file name the server gave it (empty when it gave none).
 */
class ContentInfo(val length: Long, val name: String)
