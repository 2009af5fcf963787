/*
 * Room entity whose private version and data columns Room reaches through the getters and setters.
 */
package com.selrelix.fastlane.wallet.database.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row: the master-data version and the whole master JSON.
 */
@Entity
public class AddMoneyOptions {

    /**
     * Left at 0 on a new object, which tells Room to assign the next id when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    private String version;
    private String data;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
