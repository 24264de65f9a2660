/*
 * Supplies BaseList with the per-entry step: each JSON object becomes a new Message filled from
 * its nested content.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class MessageList extends BaseList<Message> {
	private static final long serialVersionUID = -1827308465923270659L;

	@Override
	protected Message parseEntity(JSONObject jo) {
		Message message = new Message();
		message.parseInfo(jo);
		return message;
	}
	
}
