package com.bradavan.dtcloud.result;

/**
 * A saved timer: data.id is its id, for later switch, save or delete calls.
 */
public class SaveTimerResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
