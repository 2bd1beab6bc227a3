// Stand-in for the JPush push service's client API (not served by Maven Central): only the member
// the app calls. No push service runs behind it.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    /**
     * The registration id of this install: made once from a random UUID and kept in
     * SharedPreferences, so every later call returns the same id.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        // The library's id comes from its push server; here it is made locally instead.
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
