/*
 * Reads typed attributes from a DOM Element and falls back to the given default. DOM getAttribute
 * returns an empty string for a missing attribute, which NetworkUtil.isEmpty turns into the
 * default.
 */
package oms.mmc.social.share;

import oms.mmc.util.NetworkUtil;

import org.w3c.dom.Element;

/**
 * XML的属性节点读取整理工具类
 */
public class XmlAttributes {
	
	public static int getIntAttribute(Element e, String name, int defaultValue){
		String tmp = e.getAttribute(name);
		if(NetworkUtil.isEmpty(tmp)){
			return defaultValue;
		}else{
			try {
				// "42" gives 42. A value like "12a" throws NumberFormatException, which is caught,
				// so the default is returned.
				return Integer.parseInt(tmp);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				return defaultValue;
			}
		}
	}
	
	public static String getStringAttribute(Element e, String name, String defaultValue){
		String tmp = e.getAttribute(name);
		if(NetworkUtil.isEmpty(tmp)){
			return defaultValue;
		}else{
			return tmp;
		}
	}
	
	public static boolean getBooleanAttribute(Element e, String name, boolean defaultValue){
		String tmp = e.getAttribute(name);
		if(NetworkUtil.isEmpty(tmp)){
			return defaultValue;
		}else{
			// parseBoolean gives true only for "true" in any case. Values like "yes" or "1" give
			// false, not the default.
			return Boolean.parseBoolean(tmp);
		}
	}
}
