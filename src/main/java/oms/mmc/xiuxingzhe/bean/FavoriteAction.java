/*
 * Holds a collection count and a collected flag parsed from JSON after the superclass step.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

/**
 * 收藏状态
 */
public class FavoriteAction extends BaseEntity {

    private int collections;// 收藏数量
    private int isCollection;// 是否收藏 0：否 1：是
    
    private static final long serialVersionUID = -5689360973764353606L;

    
	/**
	 * Accessors named Count read and write the collections field.
	 */
	public int getCount() {
		return collections;
	}
	public void setCount(int collections) {
		this.collections = collections;
	}
	public int getIsCollection() {
		return isCollection;
	}
	public void setIsCollection(int isCollection) {
		this.isCollection = isCollection;
	}
	
	@Override
	public String toString() {
		return "FavoriteAction [collections=" + collections
				+ ", isCollection=" + isCollection + "]";
	}

	/**
	 * A missing or non-numeric collections or isCollection key leaves 0 through optInt.
	 */
	@Override
	protected void parseInfo(JSONObject jsonObj) {
		super.parseInfo(jsonObj);
		collections = jsonObj.optInt("collections");
		isCollection = jsonObj.optInt("isCollection");
	}

}
