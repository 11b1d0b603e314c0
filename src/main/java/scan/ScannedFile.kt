package scan

/**
 * A file the storage scan found: its path, its name without the extension, its size in bytes (as
 * text) and its type (the extension, upper case, e.g. "APK").
 */
class ScannedFile(val path: String, val name: String, val size: String, val type: String)
