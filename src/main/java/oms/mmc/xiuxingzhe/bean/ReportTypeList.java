/*
 * Turns each JSON object of a report type list into a ReportType by running ReportType.parseInfo
 * on a fresh instance.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

/**
 * 举报类型
 */
public class ReportTypeList extends BaseList<ReportType>{

	private static final long serialVersionUID = 4161298502770120115L;

	@Override
	protected ReportType parseEntity(JSONObject jobj) {
		ReportType mType = new ReportType();
		mType.parseInfo(jobj);
		return mType;
	}

}
