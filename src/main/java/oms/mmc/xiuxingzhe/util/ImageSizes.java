/*
 * Three lookup tables of int values indexed by position; the low indexes hold zero, and the
 * nonzero values 60 to 200 start at index 3 or 4.
 */
package oms.mmc.xiuxingzhe.util;

public class ImageSizes {
	public static final int[] sizeSteps6 = new int[] { //
			0, // 0
			0, // 1
			0, // 2
			60, // 3
			80, // 4
			100, // 5
			150, // 6
	};
	public static final int[] sizeSteps8 = new int[] { //
			0, // 0
			0, // 1
			0, // 2
			60, // 3
			80, // 4
			100, // 5
			150, // 6
			200, // 7
	};
	public static final int[] sizeSteps9 = new int[] { //
			0, // 0
			0, // 1
			0, // 2
			0, // 3
			60, // 4
			80, // 5
			100, // 6
			150, // 7
			200, // 8
	};
}
