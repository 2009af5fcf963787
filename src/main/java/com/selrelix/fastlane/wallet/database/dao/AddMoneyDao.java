/*
 * Room DAO over the AddMoneyOptions table that reads every row, inserts rows, or clears the table.
 */
package com.selrelix.fastlane.wallet.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.selrelix.fastlane.wallet.database.data.AddMoneyOptions;

import java.util.List;

@Dao
public interface AddMoneyDao {

    /**
     * The query has no ORDER BY, so the row order is not guaranteed.
     */
    @Query("SELECT * FROM AddMoneyOptions")
    List<AddMoneyOptions> getAll();

    @Insert
    void insertAll(AddMoneyOptions... options);

    @Query("DELETE FROM AddMoneyOptions")
    void deleteAll();
}
