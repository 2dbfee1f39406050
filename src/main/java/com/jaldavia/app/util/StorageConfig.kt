/*
 * Holds app-wide user and service ids, which only this object can set.
 */
package com.jaldavia.app.util

object StorageConfig {
    var userId = ""
        private set
    var serviceId = ""
        private set
}
