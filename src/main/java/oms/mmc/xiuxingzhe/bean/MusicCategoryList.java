/*
 * Parses a JSON object holding a version and a "musiccategory" array into MusicCategory entries
 * appended to the inherited mList.
 */
package oms.mmc.xiuxingzhe.bean;

import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicCategoryList extends BaseList<MusicCategory> {

	private static final long serialVersionUID = 2187261252087543432L;

	@Override
	protected MusicCategory parseEntity(JSONObject json) {
		MusicCategory entity = new MusicCategory();
		entity.parseInfo(json);
		return entity;
	}

	@Override
	protected void parseInfo(JSONObject json) {
		setVersion(json.optInt("version"));
		JSONArray array = json.optJSONArray("musiccategory");
		if (array != null) {
			// Entries that are not objects are skipped. Results are appended, so parsing twice
			// into one list repeats entries.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					mList.add(parseEntity(obj));
				}
			}

			Logger.d("[http] " + toString());
		}
	}
}
