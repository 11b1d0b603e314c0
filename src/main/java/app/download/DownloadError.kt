package app.download

/**
 * Why a download could not start, as the message shown to the user.
 */
class DownloadError(message: String) : Exception(message)
