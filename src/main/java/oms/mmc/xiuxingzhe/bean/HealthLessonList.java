/*
 * Supplies BaseList with the per-entry step: each JSON object becomes a new HealthLesson filled by
 * its own parseInfo.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class HealthLessonList extends BaseList<HealthLesson> {

	private static final long serialVersionUID = -9088323428031734294L;

	@Override
	protected HealthLesson parseEntity(JSONObject jsonObject) {
		HealthLesson healthLesson = new HealthLesson();
		healthLesson.parseInfo(jsonObject);
		return healthLesson;
	}

}
