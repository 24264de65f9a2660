/*
 * Mutable value object holding four position ints, a request state, three time and limit pairs,
 * and an id, with no JSON parsing. The four positions and the request state start at -1 as an
 * unset marker. Their getters turn -1 into 0, so a getter cannot tell an unset value from an
 * explicit 0, while toString prints the raw fields, including -1.
 */
package oms.mmc.xiuxingzhe.bean;

public class LiFoVo {
	private int foxiangPosition = -1;
	private int fruitPositon = -1;//水果
	private int flowerPosition = -1;//上花
	private int xiangPosition = -1;
	/**
	 * Stays -1 until set, and getRequestState reports that as 0, the same as not requesting.
	 */
	private int requestState = -1;//请求状态 1:正在请求  0：没请求
	
	/**
	 * The time fields are longs and the limit fields are ints. All start at 0 and have no -1
	 * marker, so their getters return the stored value unchanged.
	 */
	private long fruitTime = 0;
	private int fruitLimi = 0;
	private long flowerTime = 0;
	private int flowerLimi = 0;
	private long xiangTime = 0;
	private int xiangLimi = 0;
	private int id;
	
	public int getFlowerLimi() {
		return flowerLimi;
	}
	public int getFlowerPosition() {
		// Example: a fresh object returns 0 here; after setFlowerPosition(3) it returns 3, and
		// after setFlowerPosition(-1) it reads 0 again.
		if(flowerPosition != -1){
			return flowerPosition;
		}
		return 0;
	}
	public long getFlowerTime() {
		return flowerTime;
	}
	public int getFoxiangPosition() {
		if(foxiangPosition != -1){
			return foxiangPosition;
		}
		return 0;
	}
	public int getFruitLimi() {
		return fruitLimi;
	}
	public int getFruitPositon() {
		if(fruitPositon != -1){
			return fruitPositon;
		}
		return 0;
	}
	public long getFruitTime() {
		return fruitTime;
	}
	public int getId() {
		return id;
	}
	public int getRequestState() {
		if(requestState != -1){
			return requestState;
		}
		return 0;
	}
	public int getXiangLimi() {
		return xiangLimi;
	}
	public int getXiangPosition() {
		if(xiangPosition != -1){
			return xiangPosition;
		}
		
		return 0;
	}
	public long getXiangTime() {
		return xiangTime;
	}
	public void setFlowerLimi(int flowerLimi) {
		this.flowerLimi = flowerLimi;
	}
	public void setFlowerPosition(int flowerPosition) {
		this.flowerPosition = flowerPosition;
	}
	public void setFlowerTime(long flowerTime) {
		this.flowerTime = flowerTime;
	}
	public void setFoxiangPosition(int foxiangPosition) {
		this.foxiangPosition = foxiangPosition;
	}
	public void setFruitLimi(int fruitLimi) {
		this.fruitLimi = fruitLimi;
	}
	public void setFruitPositon(int fruitPositon) {
		this.fruitPositon = fruitPositon;
	}
	public void setFruitTime(long fruitTime) {
		this.fruitTime = fruitTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRequestState(int requestState) {
		this.requestState = requestState;
	}
	public void setXiangLimi(int xiangLimi) {
		this.xiangLimi = xiangLimi;
	}
	public void setXiangPosition(int xiangPosition) {
		this.xiangPosition = xiangPosition;
	}
	public void setXiangTime(long xiangTime) {
		this.xiangTime = xiangTime;
	}
	@Override
	public String toString() {
		return "LiFoVo [foxiangPosition=" + foxiangPosition + ", fruitPositon="
				+ fruitPositon + ", flowerPosition=" + flowerPosition
				+ ", xiangPosition=" + xiangPosition + ", requestState="
				+ requestState + ", fruitTime=" + fruitTime + ", fruitLimi="
				+ fruitLimi + ", flowerTime=" + flowerTime + ", flowerLimi="
				+ flowerLimi + ", xiangTime=" + xiangTime + ", xiangLimi="
				+ xiangLimi + ", id=" + id + "]";
	}
	
	
}
