// Stand-in for the maker's utility library (oms.mmc.util): the same checks as StringUtil.
package oms.mmc.util;

public class StringUtils extends StringUtil {
}
