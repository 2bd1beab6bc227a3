/*
 * Stores a Serializable object under a key in the private "objects" SharedPreferences file.
 * saveObject writes its Java serialization as Base64 text without line breaks, and getObject
 * reverses this with the same flag. Both catch every exception and only log it, so a failed save
 * keeps the earlier value and a failed read returns null.
 */
package com.bradavan.liante.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in SharedPreferences as Base64 text of their Java serialization.
 */
public class ObjectSaveUtils {

    private static final String NAME = "objects";

    public static void saveObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream into the byte array before toByteArray reads it.
            out.close();
            // apply writes in the background and reports no failure.
            context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                    .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            Init.showLog("ObjectSaveUtils", "save " + key + ": " + e);
        }
    }

    /**
     * The object saved under key, or null when none is saved or it cannot be read back.
     */
    public static Object getObject(Context context, String key) {
        String saved = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
        if (saved == null) {
            return null;
        }
        try {
            // Text written by another class version or damaged text throws here and ends as null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Init.showLog("ObjectSaveUtils", "get " + key + ": " + e);
            return null;
        }
    }
}
