package com.bradavan.dtcloud.push;

public class DTAccountListResult {

    public static DTAccountListResult instance(String detail) {
        // pending [lan]
        return new DTAccountListResult();
    }
}
