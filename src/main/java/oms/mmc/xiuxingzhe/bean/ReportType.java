/*
 * Holds one report type read from a JSON object: a title, a post time, and an id taken from the
 * "type_id" key.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

/**
 * 举报类型
 */
public class ReportType extends BaseEntity {

	private static final long serialVersionUID = 3252354901040351534L;

	private String title;
	private int posttime;

	@Override
	protected void parseInfo(JSONObject jobj) {
		super.parseInfo(jobj);

		// This runs after super.parseInfo, so this id takes effect. A missing "type_id" gives 0.
		id = jobj.optInt("type_id");
		title = jobj.optString("title");
		posttime = jobj.optInt("posttime");
	}

	@Override
	public String toString() {
		return "ReportType [title=" + title + ", posttime=" + posttime + ", id=" + id + "]";
	}
}
