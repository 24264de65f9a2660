/*
 * Holds a like count and a liked flag read from JSON.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class Dig extends BaseEntity {

	private int dig;// 赞的数量 
	private int isDig; // 是否已赞
	
	private static final long serialVersionUID = -4894428025041805340L;

	
	public int getDig() {
		return dig;
	}
	
	public void setDig(int dig) {
		this.dig = dig;
	}
	
	public int getIsDig() {
		return isDig;
	}
	
	public void setIsDig(int isDig) {
		this.isDig = isDig;
	}
	
	@Override
	public String toString() {
		return "Dig [dig=" + dig + ", isDig=" + isDig + "]";
	}

	/**
	 * Hooks parse rather than parseInfo. After the superclass step, a missing dig or isDig key
	 * leaves 0 through optInt.
	 */
	@Override
	protected void parse(JSONObject jsonObj) {
		super.parse(jsonObj);
		dig = jsonObj.optInt("dig");
		isDig = jsonObj.optInt("isDig");
	}

	
}
