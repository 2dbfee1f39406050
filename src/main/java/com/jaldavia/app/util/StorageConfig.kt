package com.jaldavia.app.util

/**
 * Both values start empty and can only be assigned inside this object.
 */
object StorageConfig {
    var primaryValue = ""
        private set
    var secondaryValue = ""
        private set
}
