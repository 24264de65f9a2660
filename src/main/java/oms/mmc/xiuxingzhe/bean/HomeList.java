/*
 * Supplies BaseList with the per-entry step: each JSON object becomes a new HomeItem, whose
 * parseInfo picks its content by type.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class HomeList extends BaseList<HomeItem> {

	private static final long serialVersionUID = -1390095094907668449L;

	@Override
	protected HomeItem parseEntity(JSONObject jo) {
		HomeItem item = new HomeItem();
		item.parseInfo(jo);
		return item;
	}

}
