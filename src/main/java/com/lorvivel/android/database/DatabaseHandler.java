package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lorvivel.android.object.Album;
import com.lorvivel.android.object.Trigger;
import com.lorvivel.android.object.Catalog;
import com.lorvivel.android.object.Section;
import com.lorvivel.android.object.SectionItem;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.device.Device;

import java.util.List;

/**
 * A process-wide singleton around one writable SQLiteDatabase. Every write serializes on
 * writeLock.
 */
public class DatabaseHandler {

	private static DatabaseHandler instance = null;

	private static final Object instanceLock = new Object();

	private static final Object writeLock = new Object();

    private SQLiteDatabase database;

	private DatabaseHandler(@NonNull Context context) { this(context, null); }

    private DatabaseHandler(@NonNull Context context, DatabaseHelper dbHelper) {
        openDatabase(context, dbHelper);
    }

	/**
	 * Creation is guarded by instanceLock. Only the first caller's context opens the database;
	 * later contexts are not used.
	 */
	public static DatabaseHandler getInstance(@NonNull Context context) {
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new DatabaseHandler(context);
			}
			return instance;
		}
	}

	/**
	 * Deletes the file and drops the singleton, so the next getInstance opens a new database.
	 * Handlers already held by callers keep their old connection.
	 */
	public void deleteDatabase(Context context) {
		synchronized (instanceLock){
	        context.deleteDatabase("lorvivel.db");
	        instance = null;
		}
    }


	/**
	 * On SQLException the database field stays null. Every method then logs and returns its
	 * default: 0, null or nothing.
	 */
	private void openDatabase(Context context, DatabaseHelper dbHelper)
	{
        try {
            // Uses the application context so the helper does not hold a shorter-lived context.
            if (dbHelper == null) dbHelper = new DatabaseHelper(context.getApplicationContext());
            database = dbHelper.getWritableDatabase();
        } catch (SQLException exception) {
			Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler",
					"DatabaseHandler()", exception);
        }
	}

	/**
	 * Returns 0 when the call is rejected or throws. SQLiteDatabase.insert itself returns -1 on
	 * failure.
	 */
	public long insert(String table, ContentValues values) {
        long id = 0;
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                try {
                    id = database.insert(table, null, values);
                } catch (Exception e) {
                    Log.e("DatabaseHandler", e.toString());
                }
            }
        } else {
            Log.e("DatabaseHandler", "Data base is null on DatabaseHandler, insert() call is rejected.");
        }
        return id;
    }

    /**
     * All rows go into one transaction. A failing row makes insert return -1 but does not stop the
     * loop.
     */
    public void batchInsert(ContentBatch batch)
    {
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                // A failed beginTransaction throws before any row is written.
                database.beginTransaction();
                try {

                List<ContentValues> rows = batch.getValues();
                String table = batch.getTableName();
                int size = rows.size();

                for(int i = 0; i < size; i++) {
                    database.insert(table, null, rows.get(i));
                }

                database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
        else {
            Log.e("DatabaseHandler", "Data base is null on DatabaseHandler, batchInsert() call is rejected.");
        }
    }

    /**
     * Every batch goes into a single transaction and is committed together. A null list does
     * nothing and logs nothing.
     */
    void batchInsertAll(List<ContentBatch> rowBatches)
    {
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                if (rowBatches != null) {
                    int batchNum = rowBatches.size();
                    database.beginTransaction();
                    try {
                    for (int j = 0; j < batchNum; j++) {
                        List<ContentValues> rows = rowBatches.get(j).getValues();
                        String table = rowBatches.get(j).getTableName();
                        int size = rows.size();
                        for (int i = 0; i < size; i++) {
                            database.insert(table, null, rows.get(i));
                        }
                    }
                    database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
            }
        }
        else {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler on DatabaseHandler, batchInsert() call is rejected.");
        }
    }

    /**
     * Returns the number of affected rows, or 0 when the call is rejected or fails.
     */
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        int rowsNumber = 0;
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                try {
                rowsNumber = database.update(tableName, values, whereClause, whereArgs);
                } catch (Exception e) {
                    Log.e("DatabaseHandler", e.toString());
                }
            }
        } else {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler on DatabaseHandler, update() call is rejected.");
        }
        return rowsNumber;
    }

    /**
     * A null whereClause deletes every row. Returns the number of rows removed, or 0 when the call
     * is rejected or fails.
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        int rowsNumber = 0;
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                try {
                rowsNumber = database.delete(tableName, whereClause, whereArgs);
                } catch (Exception e) {
                    Log.e("DatabaseHandler", e.toString());
                }
            }
        } else {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler on DatabaseHandler, insert() call is rejected.");
        }
        return rowsNumber;
    }

    /**
     * Empties each listed table inside one transaction, so the deletions are committed together.
     */
    void deleteTables(List<String> tablesName) {
        if (tablesName != null && database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                try {
                    database.beginTransaction();
                    try {
                    int size = tablesName.size();
                    for(int i=0 ; i < size ; i++ ) {
                        database.delete(tablesName.get(i), null, null);
                    }
                    database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                } catch (Exception e) {
                    Log.e("DatabaseHandler", e.toString());
                }
            }
        } else {
            Log.e("DatabaseHandler", "tablesName list is empty or readOnly on DatabaseHandler, deleteTables() call is rejected.");
        }
    }

    /**
     * Runs the statement in its own transaction. execSQL takes exactly one SQL statement.
     */
    public void executeSQL(String sql) {
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                try {
                    database.beginTransaction();
                    try {
                        database.execSQL(sql);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                } catch (Exception e) {
                    Log.e("DatabaseHandler", e.toString());
                }
            }
        } else {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler, executeSQL() call is rejected.");
        }
    }

    /**
     * The statement is compiled under writeLock, but the caller uses it after the lock is
     * released. Returns null when the call is rejected or fails.
     */
    SQLiteStatement compileStatement(String sql) {
        SQLiteStatement statement = null;
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                try {
                    statement = database.compileStatement(sql);
                } catch (Exception e) {
                    Log.e("DatabaseHandler", e.toString());
                }
            }
        } else {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler, compileStatement() call is rejected.");
        }
        return statement;
    }

    /**
     * Reads also require a writable database here; a read-only database gives null instead of a
     * cursor. The caller closes any cursor it gets back.
     */
    Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor c = null;
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                try {
                    database.beginTransaction();
                    try {
                        c = database.rawQuery(sql, selectionArgs);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } catch (Exception e) {
                    Log.e("DatabaseHandler", e.toString());
                }
            }
        } else {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler, rawQuery() call is rejected.");
        }
        return c;
    }

    /**
     * Returns null when the call is rejected or fails. The caller closes a non-null cursor. limit
     * is passed as text, such as "1".
     */
    public Cursor query(String table,
                        String[] columns,
                        String selection,
                        String[] selectionArgs,
                        String groupBy,
                        String having,
                        String orderBy,
                        String limit) {
        Cursor c = null;
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                try {
                    database.beginTransaction();
                    try {
                        c = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                } catch (Exception e) {
                    Log.e("DatabaseHandler", e.toString());
                }
            }
        } else {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler, query() call is rejected.");
        }
        return c;
    }

    /**
     * Returns 0 when the call is rejected or fails, which looks the same as an empty table.
     */
    long queryNumEntries(String tableName) {
        long entries = 0;
        if (database != null && !database.isReadOnly()) {
            synchronized (writeLock) {
                try {
                    database.beginTransaction();
                    try {
                        entries = DatabaseUtils.queryNumEntries(database, tableName);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                } catch (Exception e) {
                    Log.e("DatabaseHandler", e.toString());
                }
            }
        } else {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler, queryNumEntries() call is rejected.");
        }
        return entries;
    }

    /**
     * Writes the device with its actions, events and triggers in one transaction, so the whole
     * hierarchy is committed together. Each child row stores its parent's generated row id.
     */
    void insertDevice(String tableName, Device device) {


        if (device != null && database != null && !database.isReadOnly()) {
            if (TextUtils.isEmpty(tableName)) {
                Log.e("DatabaseHandler", "TableName is empty on DatabaseHandler, insertDevice() call is rejected.");
            } else {
                synchronized (writeLock) {
                    database.beginTransaction();
                    try {
                    database.insert(tableName, null, DeviceTable.deviceToValues(device));

                    for (Catalog catalog : device.actions) {
                        // insert returns the new row id as a long. It is cast to int as the parent
                        // id and is -1 if the insert failed.
                        int catalogId = (int)database.insert("deice_actions", null,
                                DeviceTable.actionToValues(catalog, device.getId()));

                        for (Section section : catalog.sections) {
                            // Argument rows for actions, events and triggers share the "args"
                            // table and are linked by the parent's table and id.
                            int sectionId = (int)database.insert("args", null,
                                    DeviceTable.argumentToValues(section, catalogId, "deice_actions"));

                            for (SectionItem item : section.items) {
                                database.insert("constraints", null,
                                        DeviceTable.constraintToValues(item, sectionId));

                            }
                        }
                    }

                    for (Album album : device.events) {
                        int albumId = (int)database.insert("device_events", null,
                                DeviceTable.eventToValues(album, device.getId()));

                        for (Section section : album.sections) {
                            int sectionId = (int)database.insert("args", null,
                                    DeviceTable.argumentToValues(section, albumId, "device_events"));

                            for (SectionItem item : section.items) {
                                database.insert("constraints", null,
                                        DeviceTable.constraintToValues(item, sectionId));
                            }
                        }
                    }

                    for (Trigger bundle : device.triggers) {
                        int bundleId = (int)database.insert("device_triggers", null,
                                DeviceTable.triggerToValues(bundle, device.getId()));

                        for (Section section : bundle.sections) {
                            int sectionId = (int)database.insert("args", null,
                                    DeviceTable.argumentToValues(section, bundleId, "device_triggers"));

                            for (SectionItem item : section.items) {
                                database.insert("constraints", null,
                                        DeviceTable.constraintToValues(item, sectionId));
                            }
                        }
                    }

                    database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                }
            }
        } else {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler, insertDevice() call is rejected.");
        }
    }

    /**
     * Exceptions are printed and ignored, so the caller carries on without a transaction.
     */
    public void beginTransaction() {
        try {
            database.beginTransaction();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Closes the connection when the handler is collected, for example after deleteDatabase drops
	 * the singleton.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (database != null) {
			database.close();
		}
		super.finalize();
	}

}
