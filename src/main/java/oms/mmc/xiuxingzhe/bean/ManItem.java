/*
 * Parses a titled group of Friend objects and exposes it as a flat row sequence in which row 0 is
 * the title and rows 1 onward are the friends, in array order.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManItem extends BaseEntity {
	private static final long serialVersionUID = -8890992627010198511L;
	public String title;
	public List<Friend> list = new ArrayList<Friend>();

	public void addItem(Friend f) {
		list.add(f);
	}

	/**
	 * Valid positions run from 0 to getItemCount() - 1. Example: with two friends the count is 3;
	 * position 0 returns the title and position 2 returns list.get(1).
	 */
	public Object getItem(int position) {
		if (position == 0) {
			return title;
		} else {
			return list.get(position - 1);
		}
	}

	public int getItemCount() {
		return list.size() + 1;
	}

	@Override
	protected void parseInfo(JSONObject jo) {
		super.parseInfo(jo);
		title = jo.optString("title");
		JSONArray ja = jo.optJSONArray("content");
		if (null != ja) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo2 = ja.optJSONObject(i);
				if (null != jo2) {
					Friend friend = new Friend();
					friend.parseInfo(jo2);
					list.add(friend);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "ManItem [title=" + title + ", list=" + list + "]";
	}

}
