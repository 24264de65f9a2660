package oms.mmc.xiuxingzhe.http;

import oms.mmc.pay.PayOrderManager;

/**
 * A server answer: status (1 is success) and the content string. The same shape as the pay
 * module's ServerResult, so it extends it.
 */
public class BaseData extends PayOrderManager.ServerResult {

    public BaseData(int status, String content) {
        setStatus(status);
        setContent(content);
    }
}
