/*
 * Returns the text after a file name's last dot, the whole name if there is no dot, or "" when
 * StringUtils.isEmpty holds; also defines a path-status enum.
 */
package oms.mmc.xiuxingzhe.util;

public class FileUtils
{
	public static String getExtension(String fileName)
	{
		if (StringUtils.isEmpty(fileName)) {
			return "";
		} else {
			return fileName.substring(fileName.lastIndexOf('.') + 1);
		}
	}

	public enum PathStatus
	{
		SUCCESS, EXITS, ERROR;
	}
}
