package com.bradavan.liante.utils;

public class StringUtils {

    /**
     * A mainland China mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobilePhone(String phone) {
        // matches must fit the whole string, so surrounding spaces fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
