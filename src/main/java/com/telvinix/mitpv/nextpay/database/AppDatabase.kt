/*
 * Declares the DBFlow database name and schema version, read from these constants by the
 * annotation.
 */
package com.telvinix.mitpv.nextpay.database

import com.raizlabs.android.dbflow.annotation.Database

@Database(name = AppDatabase.name, version = AppDatabase.version)
object AppDatabase {
    const val name = "nextpay3"
    const val version = 1
}
