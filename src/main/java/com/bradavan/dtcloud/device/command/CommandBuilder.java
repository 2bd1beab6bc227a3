package com.bradavan.dtcloud.device.command;

public class CommandBuilder {

    public static String buildGetAccounts(String cmdUser) {
        // pending [lan]
        return "";
    }

    public static String buildDeleteAccount(String cmdUser, String accountNo) {
        // pending [lan]
        return "";
    }
}
