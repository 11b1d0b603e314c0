package com.jaldevex.install.data

/**
 * A plain pair of strings; equality compares both key and value.
 */
data class KeyValue(val key: String, val value: String)
