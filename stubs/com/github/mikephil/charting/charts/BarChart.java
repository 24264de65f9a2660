// Stand-in for MPAndroidChart 1.x BarChart: a plain view that draws the bars of the data it is
// given, with their x labels and values, grows them on animateY, and reports the bar tapped to its
// value-selected listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;

import java.math.BigDecimal;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XLabels xLabels = new XLabels();
    private BarData data;
    private OnChartValueSelectedListener listener;
    private int maxVisibleValueCount = 100;
    private int valueDigits = 1;
    private boolean drawYValues = true;
    private boolean drawHorizontalGrid = true;
    private int gridColor = Color.LTGRAY;
    private float phaseY = 1f;
    private int selected = -1;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        selected = -1;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setValueDigits(int digits) {
        this.valueDigits = digits;
    }

    public void setDrawYValues(boolean enabled) {
        this.drawYValues = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        this.drawHorizontalGrid = enabled;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void set3DEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawVerticalGrid(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawYLabels(boolean enabled) {
    }

    public void setDrawLegend(boolean enabled) {
    }

    /** The bars grow from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private BarDataSet dataSet() {
        return data == null || data.dataSets == null || data.dataSets.isEmpty() ? null : data.dataSets.get(0);
    }

    private float slotWidth() {
        int count = data.xVals == null ? 0 : data.xVals.size();
        BarDataSet set = dataSet();
        count = Math.max(count, set == null ? 0 : set.entriesCount());
        return count == 0 ? 0 : (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarDataSet set = dataSet();
        if (set == null) {
            return;
        }
        float slot = slotWidth();
        float labelHeight = xLabels.textSize * 1.5f;
        float top = getPaddingTop() + (drawYValues ? xLabels.textSize * 1.5f : 0);
        float bottom = getHeight() - getPaddingBottom() - (xLabels.position == XLabels.XLabelPosition.BOTTOM ? labelHeight : 0);
        float max = 0;
        for (int i = 0; i < set.entriesCount(); i++) {
            max = Math.max(max, set.entry(i).getVal());
        }
        paint.setTextSize(xLabels.textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        if (drawHorizontalGrid) {
            paint.setColor(gridColor);
            canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, paint);
        }
        float space = slot * set.barSpacePercent() / 100f / 2f;
        for (int i = 0; i < set.entriesCount(); i++) {
            BarEntry entry = set.entry(i);
            float left = getPaddingLeft() + entry.getXIndex() * slot + space;
            float right = left + slot - 2 * space;
            float height = max <= 0 ? 0 : (bottom - top) * entry.getVal() / max * phaseY;
            paint.setColor(entry.getXIndex() == selected ? set.highLightColor() : set.color(i));
            canvas.drawRect(left, bottom - height, right, bottom, paint);
            if (drawYValues && set.entriesCount() <= maxVisibleValueCount) {
                String text = new BigDecimal(entry.getVal()).setScale(valueDigits, BigDecimal.ROUND_HALF_UP).toPlainString();
                paint.setColor(Color.DKGRAY);
                canvas.drawText(text, (left + right) / 2, bottom - height - xLabels.textSize / 3, paint);
            }
        }
        if (data.xVals != null) {
            paint.setColor(Color.DKGRAY);
            float y = xLabels.position == XLabels.XLabelPosition.BOTTOM ? bottom + xLabels.textSize * 1.2f : getPaddingTop() + xLabels.textSize;
            for (int i = 0; i < data.xVals.size(); i++) {
                canvas.drawText(data.xVals.get(i), getPaddingLeft() + i * slot + slot / 2, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BarDataSet set = dataSet();
        if (event.getAction() != MotionEvent.ACTION_UP || set == null) {
            return true;
        }
        float slot = slotWidth();
        int index = slot <= 0 ? -1 : (int) ((event.getX() - getPaddingLeft()) / slot);
        BarEntry hit = null;
        for (int i = 0; i < set.entriesCount(); i++) {
            if (set.entry(i).getXIndex() == index) {
                hit = set.entry(i);
            }
        }
        selected = hit == null || index == selected ? -1 : index;
        invalidate();
        if (listener != null) {
            if (selected < 0) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(hit, 0);
            }
        }
        return true;
    }
}
