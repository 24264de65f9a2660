/*
 * Plain public-field holder for a named bucket of ImageItem entries and a count.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
