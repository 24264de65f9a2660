/*
 * Builds each element by running a new HealthInfo's parseInfo on one JSON object. Unlike
 * HealthCharityList, it does not override parseInfo, so array handling stays with the parent
 * class.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

/**
 * 健康评价
 */
public class HealthInfoList extends BaseList<HealthInfo> {

    private static final long serialVersionUID = -9088323428030004294L;

    @Override
    protected HealthInfo parseEntity(JSONObject jsonObj) {
        HealthInfo mHealth = new HealthInfo();
        mHealth.parseInfo(jsonObj);
        return mHealth;
    }

}
