package oms.mmc.xiuxing.api;

import oms.mmc.xiuxingzhe.http.BaseData;

/**
 * A server answer (status 1 success, 0 failure; content raw JSON).
 */
public class ResponseData extends BaseData {

    public ResponseData(int status, String content) {
        super(status, content);
    }
}
