package oms.mmc.xiuxingzhe.view.curl;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One page of a CurlView: a bitmap and a tint for each side. The front is what the reader sees;
 * the back shows, tinted, on the part of a page that is being turned over.
 */
public class CurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;

	private Bitmap frontBitmap;
	private Bitmap backBitmap;
	private int frontColor = Color.TRANSPARENT;
	private int backColor = Color.TRANSPARENT;

	public void setBitmap(Bitmap bitmap, int side) {
		if ((side & SIDE_FRONT) != 0) {
			frontBitmap = bitmap;
		}
		if ((side & SIDE_BACK) != 0) {
			backBitmap = bitmap;
		}
	}

	/** Colour laid over a side; its alpha sets how strongly. */
	public void setColor(int color, int side) {
		if ((side & SIDE_FRONT) != 0) {
			frontColor = color;
		}
		if ((side & SIDE_BACK) != 0) {
			backColor = color;
		}
	}

	Bitmap getBitmap(int side) {
		return side == SIDE_BACK ? backBitmap : frontBitmap;
	}

	int getColor(int side) {
		return side == SIDE_BACK ? backColor : frontColor;
	}
}
