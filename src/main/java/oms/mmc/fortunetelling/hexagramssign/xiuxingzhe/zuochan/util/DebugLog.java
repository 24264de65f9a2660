/*
 * Prints "tag/message" lines to standard output while enabled stays true.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util;

public class DebugLog {

	public static boolean enabled=true;
	public static void log(String tag, String msg) {
		if (enabled) {
			System.out.println(tag + "/" + msg);
		}
	}
}
