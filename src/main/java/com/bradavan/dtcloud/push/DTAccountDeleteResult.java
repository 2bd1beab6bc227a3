package com.bradavan.dtcloud.push;

/**
 * A device's reply to an account deletion (packet type 7): "1" deleted, anything else not.
 */
public class DTAccountDeleteResult {

    private boolean deleted;

    public static DTAccountDeleteResult instance(String detail) {
        DTAccountDeleteResult result = new DTAccountDeleteResult();
        result.deleted = "1".equals(detail.trim());
        return result;
    }
}
