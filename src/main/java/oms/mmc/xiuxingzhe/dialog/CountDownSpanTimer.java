/*
 * Renders a countdown in a TextView as styled spans, ticking every 1000 ms. Each tick formats the
 * remaining milliseconds with timePattern and passes the text to showText. On its first call,
 * showText builds one background span per time part and one colour span per separator. It then
 * reapplies those same span objects at computed offsets and pads each separator with spaces. The
 * style setters must run before the first tick, because prepareSpans copies padding, item size,
 * gap and colour into the spans just once. onFinish clears the view.
 */
package oms.mmc.xiuxingzhe.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.view.count.CountDownBackgroundSpan;
import oms.mmc.xiuxingzhe.view.count.CountDownSpanUtils;

public class CountDownSpanTimer extends CountDownTimer {
    private static long tickInterval = 1000;
    protected TextView textView;
    private SpannableStringBuilder spannable;
    protected String[] texts;
    protected char[] chars;
    protected List<CountDownBackgroundSpan> digitViews;
    protected List<ForegroundColorSpan> colorSpans;
    private boolean prepared = false;
    private int backgroundRes;
    private Context context;
    private int gap;
    private int itemSize;
    protected int color;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private long totalMillis;
    private String formattedTime;
    private String timePattern = "";

    /**
     * 倒计时
     */
    public CountDownSpanTimer(Context context, long totalMillis, TextView textView) {
        super(totalMillis, tickInterval);
        this.context = context;
        this.totalMillis = totalMillis;
        this.backgroundRes = R.drawable.qiuyuan_order_hints_dialog_time_bg;
        this.digitViews = new ArrayList();
        this.colorSpans = new ArrayList();
        this.textView = textView;
    }

    public CountDownSpanTimer setGap(int gap) {
        this.gap = gap;
        return this;
    }

    public CountDownSpanTimer setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingBottom = bottom;
        this.paddingRight = right;
        this.paddingTop = top;
        return this;
    }

    public void startCountdown() {
        this.start();
    }

    @Override
    public void onFinish() {
        textView.setText("");
    }

    public void showText(String text) {
        // Spans are built from the first text only, and later texts reuse them. Every later string
        // must therefore split into the same number of parts and separators.
        if (!this.prepared) {
            this.prepareSpans(text);
            this.prepared = true;
        }
        textView.setText(text);
        Stack<Integer> stack = new Stack<>();
        this.spannable = new SpannableStringBuilder(text);

        for (int i = 0; i < this.digitViews.size(); ++i) {
            // The offset assumes every part has the length of texts[i] and that one separator
            // follows each part. With parts of length 2, i=0 gives 0..2, i=1 gives 3..5 and i=2
            // gives 6..8, so the colour spans land on the separators at 2 and 5.
            int start = this.texts[i].length() * i + i * 1;
            int end = start + this.texts[i].length();
            CountDownSpanUtils.setSpan(this.spannable, this.digitViews.get(i), start, end);
            stack.push(end);
            // When there are fewer separators than parts, this guard skips the colour span after
            // the last part.
            if (i < this.colorSpans.size()) {
                CountDownSpanUtils.setSpan(this.spannable, this.colorSpans.get(i), end, end + 1);
            }
        }

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Drops the end of the last part, which has no separator after it and so gets no padding.
        stack.pop();

        // widen the gaps around each separator, working from the end
        while (stack.size() > 0) {
            int v = ((Integer) stack.pop());
            // Each separator is padded after first and then before, and the highest offsets are
            // handled first, so every offset still on the stack stays valid. With ends 5 then 2,
            // "12:34:56" becomes "12:34:  56", then "12:34  :  56", and finally "12  :  34  :
            // 56".
            this.spannable.insert(v + 1, "  ");
            this.spannable.insert(v, "  ");
        }

        this.spannable.insert(0, "");
        this.spannable.insert(this.spannable.length(), "");
        textView.setText(this.spannable);
    }

    protected void applyStyle(CountDownBackgroundSpan digitView) {
        digitView.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        digitView.setItemSize(this.itemSize);
        digitView.setGap(this.gap);
    }

    public CountDownSpanTimer setItemSize(int size) {
        this.itemSize = size;
        return this;
    }

    public void prepareSpans(String text) {
        this.texts = CountDownSpanUtils.splitTimeParts(text);
        this.chars = CountDownSpanUtils.getSeparators(text);

        int i;
        CountDownBackgroundSpan digitView;
        for (i = 0; i < this.texts.length; ++i) {
            digitView = new CountDownBackgroundSpan(this.context.getResources().getDrawable(this.backgroundRes), 0);
            this.applyStyle(digitView);
            this.digitViews.add(digitView);
        }

        for (i = 0; i < this.chars.length; ++i) {
            ForegroundColorSpan span = new ForegroundColorSpan(this.color);
            this.colorSpans.add(span);
        }

    }

    public CountDownSpanTimer setColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A zero or negative remainder draws nothing and leaves the last shown text in place.
        if (millisUntilFinished > 0L) {
            formattedTime = org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(millisUntilFinished, timePattern);
            // the time pattern is a hidden string and stays empty: the countdown stops here
            if (formattedTime.isEmpty()) return;
            this.showText(formattedTime);
        }
    }
}
