/*
 * Gives the text after a file name's last dot, or an empty string if there is none.
 */
package app.files

import java.io.File

val File.extension: String
    get() {
        return this.name.substringAfterLast('.', "")
    }
