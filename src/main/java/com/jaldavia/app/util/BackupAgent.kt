package com.jaldavia.app.util

import android.app.backup.BackupAgentHelper
import android.app.backup.SharedPreferencesBackupHelper

class BackupAgent : BackupAgentHelper() {
    companion object {
        /**
         * The key the settings are backed up under.
         */
        private val backupKey = "backed_up_shared_prefs"
    }

    /**
     * Registers the helper at creation so backup and restore both cover the settings, which the
     * app keeps in its default preferences.
     */
    override fun onCreate() {
        val sharedPreferencesBackupHelper = SharedPreferencesBackupHelper(this, packageName + "_preferences")
        addHelper(backupKey, sharedPreferencesBackupHelper)
    }
}
