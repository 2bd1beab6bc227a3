package com.bradavan.dtcloud;

import com.bradavan.dtcloud.util.StringUtils2;

/**
 * The logged-in user the cloud requests are made for. The app sets it at login and at start, and
 * clears it with null, null at logout.
 */
public class UserManager {

    /**
     * Volatile so a setUser on one thread is seen on others. The two fields are written
     * separately, so a reader can briefly see a new uid with an old token.
     */
    private static volatile String uid;
    private static volatile String token;

    public static void setUser(String uid, String token) {
        UserManager.uid = uid;
        UserManager.token = token;
    }

    public static String getUid() {
        return uid;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Empty counts as logged out, so after setUser(null, null) this throws.
     */
    public static void checkLogin() {
        if (StringUtils2.isEmpty(uid) || StringUtils2.isEmpty(token)) {
            throw new IllegalStateException("no user logged in");
        }
    }
}
