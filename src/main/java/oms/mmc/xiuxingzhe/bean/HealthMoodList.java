/*
 * Supplies BaseList with the per-entry step: each JSON object becomes a new HealthMood filled by
 * its own parseInfo.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class HealthMoodList extends BaseList<HealthMood> {

	private static final long serialVersionUID = -9088323428031734294L;

	@Override
	protected HealthMood parseEntity(JSONObject jsonObject) {
		HealthMood healthMood = new HealthMood();
		healthMood.parseInfo(jsonObject);
		return healthMood;
	}

}
