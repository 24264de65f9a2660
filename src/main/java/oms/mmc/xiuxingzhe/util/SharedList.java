package oms.mmc.xiuxingzhe.util;

import java.util.ArrayList;
import java.util.List;

public class SharedList {
	
	/**
	 * One static list for the whole process, with no locking.
	 */
	public static  List<Object > items = new ArrayList<Object>();

}
