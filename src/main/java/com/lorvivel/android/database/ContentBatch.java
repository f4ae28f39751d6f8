/*
 * Pairs a table name with its rows for DatabaseHandler.batchInsert, keeping the list reference it
 * was given.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;

import java.util.List;

public class ContentBatch {

    private String tableName;
    private List<ContentValues> values;

    public ContentBatch(String tableName, List<ContentValues> values) {
        this.tableName = tableName;
        this.values = values;
    }

    public String getTableName() {
        return tableName;
    }

    public List<ContentValues> getValues() {
        return values;
    }
}
