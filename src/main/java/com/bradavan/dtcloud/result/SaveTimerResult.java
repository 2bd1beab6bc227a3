package com.bradavan.dtcloud.result;

public class SaveTimerResult extends BaseResult {
    // pending [cloud]
}
