/*
 * Defines the Room database for the vendor list and its purposes, features, stacks, log data and
 * disclosures, and hands out one shared instance. getDatabase builds it on the first call from a
 * prepackaged asset and registers migrations that step the schema one version at a time from 6 up
 * to 12. Callers then reach the tables only through the DAO getters. Migrations run in sequence,
 * so a file at version 8 opened at 12 passes through 8 to 9, 9 to 10, 10 to 11 and 11 to 12.
 */
package com.selmemex.mobilesdk.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorDisclosureData
import com.selmemex.mobilesdk.model.VendorList
import g5.ListConverters
import g5.MapConverters
import g5.SetConverters
import h5.DisclosureDao
import h5.FeatureDao
import h5.LogDataDao
import h5.PurposeDao
import h5.SpecialFeatureDao
import h5.SpecialPurposeDao
import h5.StackDao
import h5.VendorDisclosureDao
import h5.VendorListDao

/**
 * This version must equal the end version of the last migration; raising it needs a matching
 * Migration registered in getDatabase, or Room cannot open files left at the older version.
 */
@Database(
    entities = [VendorList::class, Purpose::class, Feature::class, SpecialPurpose::class, SpecialFeature::class, Vendor::class, Stack::class, LogData::class, VendorDisclosureData::class],
    version = 12
)
/**
 * Converters declared at database level apply to every entity and DAO of this database.
 */
@TypeConverters(ListConverters::class, SetConverters::class, MapConverters::class)
abstract class LRPrivacyManagerDatabase : RoomDatabase() {
    companion object {
        /**
         * Read and set only inside the synchronized getDatabase, so one instance is built.
         */
        private var instance: LRPrivacyManagerDatabase? = null

        /**
         * Room needs a contiguous chain of steps, so this empty migration only carries the version
         * from 6 to 7.
         */
        private class Migration6To7 : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // No schema change between versions 6 and 7
            }
        }

        /**
         * Replaces the vendor and stack join tables with columns on vendors and stacks. Rows
         * already present get NULL in the new columns, and nothing copies the join-table rows into
         * them before the tables are dropped.
         */
        private class Migration7To8 : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The database schema changed in version 8
                with(database) {
                    // Migration is performed by first creating new columns and then deleting the old tables.
                    // First we'll create new columns.
                    execSQL("ALTER TABLE vendors ADD COLUMN purposes TEXT");
                    execSQL("ALTER TABLE vendors ADD COLUMN legIntPurposes TEXT");
                    execSQL("ALTER TABLE vendors ADD COLUMN flexiblePurposes TEXT");
                    execSQL("ALTER TABLE vendors ADD COLUMN specialPurposes TEXT");
                    execSQL("ALTER TABLE vendors ADD COLUMN features TEXT");
                    execSQL("ALTER TABLE vendors ADD COLUMN specialFeatures TEXT");
                    execSQL("ALTER TABLE stacks ADD COLUMN purposes TEXT");
                    execSQL("ALTER TABLE stacks ADD COLUMN specialFeatures TEXT");

                    //Deleting old tables
                    execSQL("DROP TABLE IF EXISTS vendor_purpose");
                    execSQL("DROP TABLE IF EXISTS vendor_feature");
                    execSQL("DROP TABLE IF EXISTS vendor_special_purpose");
                    execSQL("DROP TABLE IF EXISTS vendor_special_feature");
                    execSQL("DROP TABLE IF EXISTS vendor_leg_int_purpose");
                    execSQL("DROP TABLE IF EXISTS vendor_flexible_purpose");
                    execSQL("DROP TABLE IF EXISTS stack_purpose");
                    execSQL("DROP TABLE IF EXISTS stack_special_feature");
                }
            }
        }

        /**
         * ALTER TABLE adds these columns as nullable with no default, so existing vendor rows read
         * NULL for all three until they are rewritten.
         */
        private class Migration8To9 : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                with(database) {
                    // three new vendor columns
                    execSQL("ALTER TABLE vendors ADD COLUMN deviceStorageDisclosureUrl TEXT");
                    execSQL("ALTER TABLE vendors ADD COLUMN usesNonCookieAccess INTEGER")
                    execSQL("ALTER TABLE vendors ADD COLUMN cookieMaxAgeSeconds INTEGER")
                }
            }
        }

        /**
         * IF NOT EXISTS lets this run on a file that already has the table; the column definitions
         * must match what Room expects for the entity mapped to disclosures, or Room's schema
         * check after migration fails.
         */
        private class Migration9To10 : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                with(database) {
                    // table to persist disclosures
                    execSQL("CREATE TABLE IF NOT EXISTS `disclosures` (`id` INTEGER NOT NULL,`vendorId` INTEGER, `content` TEXT, PRIMARY KEY(`id`))")
                }
            }
        }

        private class Migration10To11 : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                with(database) {
                    // usesCookies column on vendors
                    execSQL("ALTER TABLE vendors ADD COLUMN usesCookies INTEGER")
                }
            }
        }

        /**
         * Last step in the chain; its end version 12 equals the version declared on the database.
         */
        private class Migration11To12 : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // cookieRefresh column on vendors
                database.execSQL("ALTER TABLE vendors ADD COLUMN cookieRefresh INTEGER")

            }
        }

        /**
         * Created once when the companion is initialised; each one must also be listed in
         * addMigrations below, since a gap in the chain leaves no path.
         */
        private val migration6To7 = Migration6To7()
        private val migration7To8 = Migration7To8()
        private val migration8To9 = Migration8To9()
        private val migration9To10 = Migration9To10()
        private val migration10To11 = Migration10To11()
        private val migration11To12 = Migration11To12()

        /**
         * Get a room Singleton instance: this is to avoid creating a new room instance every time we open this database.
         */
        @Synchronized
        fun getDatabase(context: Context): LRPrivacyManagerDatabase {
            // The first caller's context is used for the build, and later calls ignore their
            // context argument. createFromAsset copies the asset only when no database file exists
            // yet, so an existing file is opened and migrated in place instead.
            if (instance == null) {
                // allowMainThreadQueries lets DAO calls run on the main thread, which Room
                // otherwise rejects with an exception.
                instance =
                    Room.databaseBuilder(
                        context,
                        LRPrivacyManagerDatabase::class.java,
                        "LRPrivacyManager.db"
                    )
                        .allowMainThreadQueries()
                        .createFromAsset("lrPreparedDB.db")
                        .addMigrations(
                            migration6To7,
                            migration7To8,
                            migration8To9,
                            migration9To10,
                            migration10To11,
                            migration11To12
                        )
                        .build()

            }
            // The check above always assigns instance, so this non-null assertion holds.
            return instance!!
        }
    }
    /**
     * Room generates the implementations of these getters, and each DAO they return works on this
     * single shared database instance.
     */
    abstract fun getVendorListDao(): VendorListDao
    abstract fun getPurposeDao(): PurposeDao
    abstract fun getFeatureDao(): FeatureDao
    abstract fun getSpecialPurposeDao(): SpecialPurposeDao
    abstract fun getSpecialFeatureDao(): SpecialFeatureDao
    abstract fun getStackDao(): StackDao
    abstract fun getLogDataDao(): LogDataDao
    abstract fun getVendorDisclosureDao(): VendorDisclosureDao
    abstract fun getDisclosureDao(): DisclosureDao
}
