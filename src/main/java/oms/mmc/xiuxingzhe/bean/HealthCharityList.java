/*
 * Parses a payload holding a count and an array of daily entries into HealthCharity items.
 */
package oms.mmc.xiuxingzhe.bean;

import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康评价的善功表
 */
public class HealthCharityList extends BaseList<HealthCharity> {

    private static final long serialVersionUID = -9088323428031734294L;

    private int charityCount;

    @Override
    protected HealthCharity parseEntity(JSONObject jsonObj) {
        HealthCharity mHealth = new HealthCharity();
        mHealth.parseInfo(jsonObj);
        return mHealth;
    }

    /**
     * Overrides parsing without calling the superclass and reads count and lists itself. Array
     * entries that are not objects are skipped, and the log line is written only when lists
     * exists.
     */
    @Override
    protected void parseInfo(JSONObject jsonObj) {
        charityCount = jsonObj.optInt("count");
        JSONArray lists = jsonObj.optJSONArray("lists");
        if (lists != null) {
            for (int i = 0; i < lists.length(); i++) {
                JSONObject obj = lists.optJSONObject(i);
                // Appends to the inherited mList without clearing it first.
                if (obj != null)
                    mList.add(parseEntity(obj));
            }
            Logger.d("[http] " + toString());
        }
    }

    public int getCharityCount() {
        return charityCount;
    }

    public void setCharityCount(int charityCount) {
        this.charityCount = charityCount;
    }
}
