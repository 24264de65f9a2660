// Stand-in for the maker's utility library (oms.mmc.util): string checks; isEmail hands on to the
// project's own oms.mmc.xiuxingzhe.util.StringUtils.
package oms.mmc.util;

public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmail(String s) {
        return oms.mmc.xiuxingzhe.util.StringUtils.isEmail(s);
    }
}
