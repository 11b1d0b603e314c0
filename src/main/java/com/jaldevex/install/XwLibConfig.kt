/*
 * Holds fixed library settings: version name, update URL and game ID.
 */
package com.jaldevex.install

object XwLibConfig {
    val libVersionName = "2.9.1"
    val updateUrl = "https://www.updates.example/azq/config.xml"
    val gameId = "25493"
}
