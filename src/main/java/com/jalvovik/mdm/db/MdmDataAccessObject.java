package com.jalvovik.mdm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of every DAO: holds the app's database, opened through the shared MdmDatabaseHelper.
 */
public class MdmDataAccessObject {

    /**
     * The open database; null until open() is called.
     */
    protected SQLiteDatabase database;

    private final MdmDatabaseHelper dbHelper;

    /**
     * @param context any context; the helper keeps the application context
     */
    public MdmDataAccessObject(Context context) {
        dbHelper = MdmDatabaseHelper.getInstance(context);
    }

    /**
     * Opens (creating or upgrading if needed) the database for reading and writing.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }
}
