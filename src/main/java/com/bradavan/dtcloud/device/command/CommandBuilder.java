package com.bradavan.dtcloud.device.command;

/**
 * Text payloads of the account packets (types 6 and 7).
 */
public class CommandBuilder {

    /**
     * Values go in unencoded, so they must not contain '&' or '='.
     */
    public static String buildGetAccounts(String cmdUser) {
        return "cmd=list&user=" + cmdUser;
    }

    public static String buildDeleteAccount(String cmdUser, String accountNo) {
        return "cmd=delete&user=" + cmdUser + "&account=" + accountNo;
    }
}
