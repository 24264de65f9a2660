/*
 * Builds a list of Praise records from server JSON. BaseList calls parseEntity() for each item in
 * turn.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

/**
 * 点赞列表实体类
 */
public class PraiseList extends BaseList<Praise> {
    private static final long serialVersionUID = 2187261252087510000L;

    public static final int TYPE_POST = 1;
    public static final int TYPE_CAMPAIGN = 2;

    @Override
    protected Praise parseEntity(JSONObject entityObj) {
        Praise tweet = new Praise();
        tweet.parseInfo(entityObj);
        return tweet;
    }

}
