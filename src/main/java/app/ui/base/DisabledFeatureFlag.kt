/*
 * Feature switch whose isEnabled check always answers false.
 */
package app.ui.base

object DisabledFeatureFlag {
    fun isEnabled(): Boolean = false
}
