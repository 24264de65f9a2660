/*
 * Paged list of campaigns; each "lists" element is turned into a Campaign by calling
 * Campaign.parseInfo on it directly.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class CampaignList extends BaseList<Campaign> {
    /** <code>serialVersionUID</code> */
    private static final long serialVersionUID = 3508446262962168169L;

    @Override
    protected Campaign parseEntity(JSONObject jsonObject) {
        Campaign campaign = new Campaign();
        campaign.parseInfo(jsonObject);
        return campaign;
    }

}
