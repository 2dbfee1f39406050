package com.jaldavia.app.util

import android.app.backup.BackupAgentHelper
import android.app.backup.SharedPreferencesBackupHelper

class BackupAgent : BackupAgentHelper() {
    companion object {
        private val prefsFileName = "backed_up_shared_prefs"

        /**
         * The helper key and the preferences file name share one value, so only this file is
         * backed up.
         */
        private val backupKey = "backed_up_shared_prefs"
    }

    /**
     * Registers the helper at creation so backup and restore both cover these preferences.
     */
    override fun onCreate() {
        val sharedPreferencesBackupHelper = SharedPreferencesBackupHelper(this, prefsFileName)
        addHelper(backupKey, sharedPreferencesBackupHelper)
    }
}
