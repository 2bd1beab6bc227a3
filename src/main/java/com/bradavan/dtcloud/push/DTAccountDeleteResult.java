package com.bradavan.dtcloud.push;

public class DTAccountDeleteResult {

    public static DTAccountDeleteResult instance(String detail) {
        // pending [lan]
        return new DTAccountDeleteResult();
    }
}
