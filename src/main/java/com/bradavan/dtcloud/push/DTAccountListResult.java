package com.bradavan.dtcloud.push;

/**
 * A device's reply to the account list (packet type 6): the account names, comma separated.
 */
public class DTAccountListResult {

    private String[] accounts;

    public static DTAccountListResult instance(String detail) {
        DTAccountListResult result = new DTAccountListResult();
        result.accounts = detail.trim().isEmpty() ? new String[0] : detail.trim().split(",");
        return result;
    }
}
