/*
 * Breaks a countdown string into its runs of digits and its non-digit characters, so a caller can
 * style each number and each separator on its own, and wraps setting one span. The two splitters
 * scan the text independently, and their counts do not always match: "::5" gives one part but two
 * separators.
 */
package oms.mmc.xiuxingzhe.view.count;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a countdown text such as "23:59:08" into its digit groups and separators, and sets spans.
 */
public class CountDownSpanUtils {

    /** The runs of digits, e.g. "23:59:08" gives {"23", "59", "08"}. */
    public static String[] splitTimeParts(String text) {
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                part.append(c);
            } else if (part.length() > 0) {
                parts.add(part.toString());
                part.setLength(0);
            }
        }
        // Flushes the last run; without this the final "08" of "23:59:08" would be lost.
        if (part.length() > 0) {
            parts.add(part.toString());
        }
        return parts.toArray(new String[parts.size()]);
    }

    /** The characters between digits, e.g. "23:59:08" gives {':', ':'}. */
    public static char[] getSeparators(String text) {
        StringBuilder separators = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                separators.append(text.charAt(i));
            }
        }
        return separators.toString().toCharArray();
    }

    public static void setSpan(SpannableStringBuilder builder, Object span, int start, int end) {
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
