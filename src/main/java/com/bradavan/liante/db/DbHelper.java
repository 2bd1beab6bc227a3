/*
 * Opens the SQLite file liante.db at schema version 1 through one lazily created helper. On first
 * open it creates the User table keyed by uid. Code in this package reaches the database through
 * db().
 */
package com.bradavan.liante.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradavan.liante.utils.Init;

/**
 * The app database; it holds the User table.
 */
class DbHelper extends SQLiteOpenHelper {

    private static DbHelper instance;

    private DbHelper() {
        super(Init.context, "liante.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper; Init.context must
     * already be set, as the constructor passes it on.
     */
    static synchronized SQLiteDatabase db() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE User (uid TEXT PRIMARY KEY, token TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
