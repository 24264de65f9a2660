/*
 * Small serializable holder for a play position: an index within a list, which list it is (one of
 * the SONGKE_LIST_* codes), and a display name.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

public class PlayVo implements Serializable {

	public  static final int SONGKE_LIST_ZAOKE = 1;   //早课

	public static final int SONGKE_LIST_WANKE = 2;     //晚课
	public static final  int SONGKE_LIST_DOWNLOAD = 3;      //下载的

	public static final int SONGKE_LIST_LOCAL = 4;

	/**
	 * Both indexes are public and mutable, with no range checks.
	 */
	public int playIndex = 0;
	/**
	 * Defaults to 1, which equals SONGKE_LIST_ZAOKE.
	 */
	public int playListIndex = 1;
	public String playName;
}
