/*
 * Declares the Room database with its single table, AddMoneyOptions, at schema version 1, and does
 * not export the schema.
 */
package com.selrelix.fastlane.wallet.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.selrelix.fastlane.wallet.database.dao.AddMoneyDao;
import com.selrelix.fastlane.wallet.database.data.AddMoneyOptions;

/**
 * Room database "fastlane_db": the add-money options master data.
 */
@Database(entities = {AddMoneyOptions.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Room generates the body of this DAO accessor.
    public abstract AddMoneyDao getOptionsDao();
}
