/*
 * Supplies BaseList with the per-entry step: each JSON object becomes a new ManItem filled by its
 * own parseInfo.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class ManList extends BaseList<ManItem> {

	private static final long serialVersionUID = 1622970403720428353L;

	@Override
	protected ManItem parseEntity(JSONObject jo) {
		ManItem item = new ManItem();
		item.parseInfo(jo);
		return item;
	}
	
}
