/*
 * Flattens one named group into positions: index 0 yields the group name, and later indices yield
 * its friends.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

public class FindPersonCategory {
	private String mCategoryName;
	public List<Friend> mCategoryItem;

	public FindPersonCategory(String name) {
		mCategoryItem = new ArrayList<Friend>();
		mCategoryName = name;
	}

	public void addItem(Friend info) {
		mCategoryItem.add(info);
	}

	public int getItemCount() { // 组名占1个item，再加上组包含的item数量
		return mCategoryItem.size() + 1;
	}

	/**
	 * With three friends, getItemCount is 4 and getItem(2) returns the second friend; an index
	 * past the end throws from ArrayList.
	 */
	public Object getItem(int index) {
		if (index == 0)
			return mCategoryName;
		return mCategoryItem.get(index - 1);
	}

	public String getCatagoryName() {
		return mCategoryName;
	}
}
