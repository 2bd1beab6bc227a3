package com.bradavan.liante.db;

import android.database.Cursor;

/**
 * A stored account. type 2 marks a user who has logged out.
 */
public class User {

    public String uid;
    public String token;
    public int type;

    /**
     * Inserts the user, or replaces the stored row with the same uid.
     */
    public void save() {
        // uid is the primary key, so saving a known uid replaces its row. The new row gets a fresh
        // rowid and becomes the latest for findLoggedIn.
        DbHelper.db().execSQL("INSERT OR REPLACE INTO User (uid, token, type) VALUES (?, ?, ?)",
                new Object[]{uid, token, type});
    }

    /**
     * The user saved last that has not logged out, or null.
     */
    public static User findLoggedIn() {
        // The newest row by rowid wins. The bound "2" is compared as a number against the INTEGER
        // column.
        Cursor cursor = DbHelper.db().rawQuery("SELECT uid, token, type FROM User WHERE type != ? ORDER BY rowid DESC LIMIT 1",
                new String[]{"2"});
        try {
            // An empty table, or every user logged out, gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.uid = cursor.getString(0);
            user.token = cursor.getString(1);
            user.type = cursor.getInt(2);
            return user;
        } finally {
            cursor.close();
        }
    }
}
