package com.bradavan.dtcloud.result;

public class DeviceTimersResult extends BaseResult {
    // pending [cloud]
}
