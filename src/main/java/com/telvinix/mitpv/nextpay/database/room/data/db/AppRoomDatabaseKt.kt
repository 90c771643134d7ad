/*
 * Declares the database name and version as file-private constants.
 */
@file:JvmName("AppRoomDatabaseKt")

package com.telvinix.mitpv.nextpay.database.room.data.db

private const val DATABASE_APP_NAME = "NextPayRoom"

private const val DATABASE_APP_VERSION_1 = 1
