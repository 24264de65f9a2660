/*
 * Builds coloured text for comment lines: buildCommentLine appends a name span, the content span
 * and a date span into one SpannableStringBuilder. When hasJump is set, the name becomes a
 * clickable LinkSpan that opens the user centre for targetUser; otherwise it is plain black text.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class SpanHelper {

    private Context context;

    public SpanHelper(Context context) {
        this.context = context;
    }

    public SpannableString createContentSpan(String content) {
        SpannableString ss = new SpannableString(content);

        // Colours the whole string; content must be non-null, since its length is read.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.xiuxing_comment_content_color)), 0, content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public SpannableString createNameSpan(String name, String targetUser) {
        // The colon is part of the spanned text, so it takes the name's colour.
        String content = name + ":";
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 创建评论行
     *
     * @param name       用户名称
     * @param targetUser 目标用户ID
     * @param content    内容
     */
    public SpannableStringBuilder buildCommentLine(String name, String targetUser, String content, String date, boolean hasJump) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // hasJump picks the clickable name over the plain one; clicks reach LinkSpan only when the
        // TextView uses a movement method such as LinkMovementMethod.
        ssb.append(hasJump ? createLinkSpan(name, targetUser) : createNameSpan(name, targetUser));
        ssb.append(createContentSpan(content));
        ssb.append(createDateSpan(date));
        return ssb;
    }

    public SpannableString createDateSpan(String date) {
        // Two leading spaces separate the date from the content; StringUtils formats the raw date
        // first.
        String content = "  " + StringUtils.formatDate(date);
        SpannableString ss = new SpannableString(content);

        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.xiuxing_post_date)), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public SpannableString createLinkSpan(String name, String targetUser) {
        String content = name + ":";
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new LinkSpan(context, name, targetUser), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    private static class LinkSpan extends ClickableSpan {

        private String target;
        private String text;
        private Context context;

        private LinkSpan(Context context, String text, String target) {
            this.context = context;
            this.text = text;
            this.target = target;
        }

        @Override
        public void onClick(View widget) {
            // Opens the user centre with the stored target id and display name.
            Navigator.openUserCenter(context, target, text);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after the superclass sets the link colour and replaces that colour with black;
            // the rest of the link styling from super stays.
            ds.setColor(Color.BLACK);
        }
    }
}
