/*
 * Reads its layout values and data from the draw manager's parameter map on each draw. It then
 * paints vertical grid lines, a base line, the score polyline, a dot at each score and its label.
 * Point i sits on grid line i, and its height is its value scaled from 0 at the base to row at the
 * top of the plot area.
 */
package oms.mmc.xiuxingzhe.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import oms.mmc.widget.graphics.draw.Drawer;

/**
 * The week's health scores as a line chart: a grid of "column" equal steps across, a value axis
 * from 0 to "row", the points "yunshi_piont" joined in order and labelled with "point_text", all
 * inside "margin" pixels of the view's edge.
 */
public class ScorePointFormatter extends Drawer {
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScorePointFormatter() {
        gridPaint.setColor(0x33000000);
        gridPaint.setStrokeWidth(1);
        linePaint.setColor(Color.rgb(0xE5, 0xA1, 0x5B));
        linePaint.setStrokeWidth(4);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int intParam(String key, int defValue) {
        // Any missing or non-Integer parameter falls back to defValue.
        Object value = getDrawManager().getParam(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int margin = intParam("margin", 0);
        // Column and row are kept at least 1, so the step and scale divisions never divide by
        // zero.
        int column = Math.max(1, intParam("column", 6));
        int row = Math.max(1, intParam("row", 100));
        int[] points = (int[]) getDrawManager().getParam("yunshi_piont");
        String[] texts = (String[]) getDrawManager().getParam("point_text");
        float left = margin, top = margin;
        float width = getWidth() - 2 * margin, height = getHeight() - 2 * margin;
        // A view smaller than twice the margin has no plot area, so nothing is drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        float stepX = width / column;
        // Draws column + 1 vertical lines, including both edges of the plot area.
        for (int i = 0; i <= column; i++) {
            canvas.drawLine(left + i * stepX, top, left + i * stepX, top + height, gridPaint);
        }
        canvas.drawLine(left, top + height, left + width, top + height, gridPaint);
        // The grid and base line are drawn even without data.
        if (points == null || points.length == 0) {
            return;
        }
        textPaint.setTextSize(Math.max(12, margin * 1.2f));
        Path path = new Path();
        for (int i = 0; i < points.length; i++) {
            float x = left + i * stepX;
            // Values above row are capped at the top. For example, with row 100 and a plot 200 px
            // tall, a score of 75 lands 150 px above the base, at top + 50.
            float y = top + height - height * Math.min(points[i], row) / row;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        // The same paint draws the dots filled, and it is switched back to STROKE after the loop
        // so the next draw strokes the line again.
        linePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.length; i++) {
            float x = left + i * stepX;
            float y = top + height - height * Math.min(points[i], row) / row;
            canvas.drawCircle(x, y, 6, linePaint);
            if (texts != null && i < texts.length) {
                // Labels are centred 10 px above each dot; points without a label are skipped.
                canvas.drawText(texts[i], x, y - 10, textPaint);
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
    }
}
