/*
 * Holds a name and an integer size; the fields are package-private, so code in the same package
 * can bypass the accessors.
 */
package oms.mmc.xiuxingzhe.bean;

public class LrcContent {
	int lrcSize;
	String lrcName;
	
	public String getLrcName() {
		return lrcName;
	}
	public int getLrcSize() {
		return lrcSize;
	}
	public void setLrcName(String lrcName) {
		this.lrcName = lrcName;
	}
	public void setLrcSize(int lrcSize) {
		this.lrcSize = lrcSize;
	}
	
	
	@Override
	public String toString() {
		return "LrcContent [lrcName=" + lrcName + ", lrcSize=" + lrcSize + "]";
	}
	
	
}
