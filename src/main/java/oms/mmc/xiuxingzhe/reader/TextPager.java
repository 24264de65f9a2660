/*
 * Splits a text file into pages and draws them on a Canvas. The file is memory-mapped, and each
 * page is built one paragraph at a time: the bytes up to a line feed are decoded with charsetName
 * and wrapped to the text width with Paint.breakText. A Page holds a byte range plus its wrapped
 * lines, and currentPage is the state that setSize, nextPage, prevPage, jumpTo and setFontSize
 * move from. openFile must run before anything else; while the view size is still unknown, it and
 * jumpTo store a placeholder page whose end holds the wanted offset, and setSize lays out from
 * that. drawPage can render pages before or after the current one without changing currentPage.
 */
package oms.mmc.xiuxingzhe.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Vector;

import oms.mmc.util.Logger;
import oms.mmc.util.TextConverter;

public class TextPager {
    private Context context;
    private int fontSize;
    private int lineSpacing;
    private File file = null;
    private String charsetName = "UTF-8";
    private int textColor = Color.rgb(0x1c, 0x1c, 0x1c);
    private int backgroundColor = 0xffff9e85;
    private Bitmap background = null;
    /**
     * All reads use absolute get(index), so the buffer's position is never relied on.
     */
    private MappedByteBuffer buffer = null;
    /**
     * Length in bytes, narrowed from long to int.
     */
    private int fileLength = 0;
    /**
     * Both margins are applied on two sides in setSize, so textWidth = w - 30 and pageHeight = h -
     * 60.
     */
    private int marginTop = 30;
    private int marginLeft = 15;
    private int viewWidth;
    private int viewHeight;
    /**
     * Zero until setSize runs. loadNextPage then returns an empty page with start equal to end,
     * because its loop condition lines.size() < 0 is false.
     */
    private int linesPerPage;
    private Page currentPage;
    private float pageHeight;
    private float textWidth;
    private RandomAccessFile randomFile;
    private boolean isLastPage, isFirstPage;
    private Paint paint;
    /**
     * Set from the locale in the constructor. When true, every drawn line passes through
     * TextConverter first.
     */
    private boolean needConvert = false;
    private TextConverter converter;

    /**
     * Returns -1 while currentPage is the placeholder left by openFile or jumpTo before the size
     * is known.
     */
    public int getStartPosition() {
        return currentPage.start;
    }

    public TextPager(Context context) {
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // 18sp and 5dp are converted to pixels for the current display density and truncated to
        // int.
        this.fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, dm);
        this.lineSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(fontSize);
        paint.setColor(textColor);

        // Any country other than "CN" turns conversion on, including an empty country code.
        boolean isChinese = Locale.getDefault().getCountry().equalsIgnoreCase("CN");
        if(isChinese){
            needConvert=false;
        }else{
            needConvert=true;
        }

    }

    /**
     * start is the byte offset of the first line, and end is the offset where the next page
     * begins. A start of -1 marks the placeholder whose end holds a pending offset.
     */
    public static class Page {

        Vector<String> lines;
        int start;
        int end;

        public Page(int start, int end, Vector<String> lines) {
            this.lines = lines;
            this.start = start;
            this.end = end;
        }
    }

    /**设置大小**/
    public void setSize(int w, int h) {
        if (Logger.DEBUG)
            Logger.d("set size:" + w + " " + h);
        this.viewWidth = w;
        this.viewHeight = h;
        this.textWidth = viewWidth - 2 * marginLeft;
        this.pageHeight = viewHeight - 2 * marginTop;
        // Example: h = 800, fontSize = 36 and lineSpacing = 10 give pageHeight 740, and 740 / 46 =
        // 16.08, truncated to 16 and minus one, gives 15 lines.
        this.linesPerPage = (int) (pageHeight / (fontSize + lineSpacing)) - 1; // 行数

        // openFile and jumpTo can leave a placeholder Page whose end holds the wanted start, so
        // layout starts from there. Requires openFile to have run first.
        if (currentPage.start == -1) {
            currentPage = loadNextPage(currentPage.end);
        } else {
            currentPage = loadNextPage(currentPage.start);
        }
        // Flags are recomputed because the new size can change where the page ends.
        isFirstPage = (currentPage.start <= 0);
        isLastPage = (currentPage.end >= fileLength);

    }

    /**设置背景**/
    public void setBackground(Bitmap background) {
        this.background = background;
    }

    /**绘制pager内容**/
    public void drawPage(Canvas canvas, int offset) {
        if (Logger.DEBUG)
            Logger.d("draw:" + offset + "-->" + currentPage.start + ":" + currentPage.end + "  isfirst:" + isFirstPage + "  islast:" + isLastPage);
        // An offset of 0 redraws the current page. A negative offset walks back that many pages
        // and a positive one walks forward, stopping early at either end of the file; asking for 3
        // pages ahead with only one left draws the last page. Walking back from start 0 yields an
        // empty page.
        Page page = null;
        if (offset == 0) {
            page = loadNextPage(currentPage.start);
        } else if (offset < 0) {
            int begin = currentPage.start;
            while (offset != 0) {
                offset++;
                page = loadPrevPage(begin);
                begin = page.start;
                if (page.start <= 0) {
                    break;
                }
            }
        } else if (offset > 0) {
            int begin = currentPage.end;
            if (Logger.DEBUG)
                Logger.d("--->begin:" + begin);
            while (offset != 0) {
                offset--;
                page = loadNextPage(begin);
                begin = page.end;
                if (page.end >= fileLength) {
                    break;
                }
            }

        }

        drawPageContent(canvas, page);
    }

    /**绘制pageer页**/
    public void drawPageContent(Canvas canvas, Page page) {
        if (background == null) {
            canvas.drawColor(backgroundColor);
        } else {
            canvas.drawBitmap(background, 0, 0, null);
        }
        if (page.lines == null || page.lines.size() == 0) {
            Logger.e("---->文本为空。。");
        } else {
            int y = marginTop; //内容距离顶部距离
            for (String line : page.lines) {
                y += fontSize + lineSpacing; //每行距离
                if(needConvert){
                    if(converter==null){
                        converter = new TextConverter();
                    }
                    line=converter.convert(line);
                }
                canvas.drawText(line, marginLeft, y, paint);
            }
        }
        //进度显示
        float f = (float) (page.start * 1.0 / fileLength);
        DecimalFormat df = new DecimalFormat("#0.0");
        String progress = df.format(f * 100) + "%";
        // The label's left edge is fixed at the width of the widest text, "999.9%", plus one pixel
        // from the right edge, so shorter labels leave a gap on the right.
        int width = (int) paint.measureText("999.9%") + 1;
        canvas.drawText(progress, viewWidth - width, viewHeight - 5, paint);//进度条显示
    }

    /**
     * Returns the first non-empty line before any conversion, or "unknow" when every line on the
     * page is empty.
     */
    public String getFirstLine() {
        for (String line : currentPage.lines) {
            if (!"".equals(line)) {
                return line;
            }
        }
        return "unknow";
    }

    /**打开文件**/
    public void openFile(String filename, int beginPos) throws IOException {
        file = new File(filename);
        long lenth = file.length();
        fileLength = (int) lenth;

        // The previous handle is closed first, so openFile can be called again to switch files.
        if (randomFile != null) {
            randomFile.close();
        }
        randomFile = new RandomAccessFile(file, "r");

        buffer = randomFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lenth);
        if (Logger.DEBUG)
            Logger.d("total lenth：" + fileLength);
        // An out-of-range start resets to 0. Unlike jumpTo, an offset that falls inside a
        // multibyte character is not moved back.
        if (beginPos < 0 || beginPos > fileLength) {
            beginPos = 0;
        }
        // With no size yet, linesPerPage is unusable, so the offset is parked in a placeholder for
        // setSize.
        if (viewWidth == 0 || viewHeight == 0) {
            this.currentPage = new Page(-1, beginPos, new Vector<String>());
        } else {
            this.currentPage = loadNextPage(beginPos);
            isFirstPage = (currentPage.start <= 0);
            isLastPage = (currentPage.end >= fileLength);
        }
    }

    /**下一页**/
    public void nextPage() {
        if (isLastPage) {
            return;
        }
        currentPage = loadNextPage(currentPage.end);
        isFirstPage = (currentPage.start == 0);
        isLastPage = (currentPage.end >= fileLength);
    }

    /**从指定位置向后排出一页**/
    protected Page loadNextPage(int start) {
        Vector<String> lines = new Vector<String>();
        int oldStart = start;
        String line = "";
        while (lines.size() < linesPerPage && start < fileLength) {
            byte[] bytes = readBytesAfter(start);
            start += bytes.length;
            try {
                line = new String(bytes, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String breakString = "";
            // "\r\n" is tested first so the carriage return is removed together with the line
            // feed. Otherwise only a bare "\n" is removed.
            if (line.indexOf("\r\n") != -1) {
                breakString = "\r\n";
                line = line.replaceAll("\r\n", "");
            } else if (line.indexOf("\n") != -1) {
                breakString = "\n";
                line = line.replaceAll("\n", "");
            }
            if (line.length() == 0) {
                lines.add(line);
            }

            int breakIndex;
            while (line.length() > 0) {
                breakIndex = paint.breakText(line, true, textWidth, null);
                lines.add(line.substring(0, breakIndex));
                line = line.substring(breakIndex);
                if (lines.size() >= linesPerPage) {
                    break;
                }
            }
            if (line.length() != 0) {
                try {
                    start -= (line + breakString).getBytes(charsetName).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return new Page(oldStart, start, lines);
    }


    /**
     * Builds a page that ends exactly at end by reading whole paragraphs backwards, wrapping each
     * one completely and putting its lines before those already collected. Any lines beyond
     * linesPerPage are then trimmed from the top, and begin advances by each dropped line's
     * encoded length. Example: with 15 lines per page, paragraphs wrapping to 8 and then 10 lines
     * give 18, so the 3 oldest lines are dropped.
     */
    protected Page loadPrevPage(int end) {
        Vector<String> lines = new Vector<String>();
        int begin = end;
        String line = "";
        while (lines.size() < linesPerPage && begin > 0) {
            Vector<String> ls = new Vector<String>();
            byte[] bytes = readBytesBefore(begin);
            begin -= bytes.length;

            try {
                line = new String(bytes, charsetName);
            } catch (UnsupportedEncodingException e) {
            }
            line = line.replaceAll("\r\n", "");
            line = line.replaceAll("\n", "");
            if (line.length() == 0) {
                ls.add(line);
            }

            int breakIndex;
            while (line.length() > 0) {
                breakIndex = paint.breakText(line, true, textWidth, null);
                ls.add(line.substring(0, breakIndex));
                line = line.substring(breakIndex);
            }
            lines.addAll(0, ls); //向某位置（首部）插入值
        }
        while (lines.size() > linesPerPage) {
            try {
                begin += lines.get(0).getBytes(charsetName).length;
                lines.remove(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return new Page(begin, end, lines);
    }

    /**读取指定位置之前的一个段落的字节**/
    protected byte[] readBytesBefore(int lineLastPos) {
        int begin = lineLastPos;
        if (charsetName.equals("UTF-16LE")) {
            begin -= 2;
            int lastEnd = begin;
            while (begin > 0) {
                byte b1 = buffer.get(begin);
                byte b2 = buffer.get(begin + 1);
                if (b1 == 0x0a && b2 == 0x00 && begin != lastEnd) {
                    begin += 2;
                    break;
                }
                begin--;
            }

        } else if (charsetName.equals("UTF-16BE")) {
            begin -= 2;
            int lastEnd = begin;
            while (begin > 0) {
                byte b1 = buffer.get(begin);
                byte b2 = buffer.get(begin + 1);
                if (b1 == 0x00 && b2 == 0x0a && begin != lastEnd) {
                    begin += 2;
                    break;
                }
                begin--;
            }
        } else {
            begin -= 1;
            int lastEnd = begin;
            while (begin > 0) {
                byte b = buffer.get(begin);
                if (b == 0x0a && begin != lastEnd) {
                    begin += 1;
                    break;
                }
                begin--;
            }
        }
        // If no earlier line feed exists, the paragraph runs from the start of the file.
        if (begin < 0) {
            begin = 0;
        }
        int nextEnd = lineLastPos - begin;
        byte[] bytes = new byte[nextEnd];
        for (int i = 0; i < nextEnd; i++) {
            bytes[i] = buffer.get(begin + i);
        }

        return bytes;
    }


    /**读取从指定位置开始的一个段落的字节（含换行符）**/
    protected byte[] readBytesAfter(int lineBeginPos) {
        int end = lineBeginPos;
        int begin = lineBeginPos;
        if (charsetName.equals("UTF-16LE")) {
            while (end < fileLength - 1) {
                byte b1 = buffer.get(end++);
                byte b2 = buffer.get(end++);

                if (b1 == 0x0a && b2 == 0x00) {
                    break;
                }

            }
        } else if (charsetName.equals("UTF-16BE")) {
            while (end < fileLength - 1) {
                byte b1 = buffer.get(end++);
                byte b2 = buffer.get(end++);

                if (b1 == 0x00 && b2 == 0x0a) {
                    break;
                }

            }
        } else {
            while (end < fileLength) {
                byte b = buffer.get(end++);
                if (b == 0x0a) {
                    break;
                }
            }
        }
        int nextEnd = end - begin;
        byte[] bytes = new byte[nextEnd];
        for (int i = 0; i < nextEnd; i++) {
            bytes[i] = buffer.get(lineBeginPos + i);
        }

        return bytes;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        paint.setColor(this.textColor);
    }

    public int getFileLength() {
        return fileLength;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * linesPerPage is recomputed from the stored pageHeight, and the page is laid out again from
     * its current start. The first and last flags are not recomputed here.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        paint.setTextSize(this.fontSize);
        this.linesPerPage = (int) (pageHeight / (this.fontSize + lineSpacing)) - 1;
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        this.currentPage = loadNextPage(currentPage.start);
    }

    public void close() {
        if (randomFile != null) {
            try {
                randomFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (buffer != null) {
            // clear resets only the buffer's position and limit.
            buffer.clear();
        }
    }

    /**
     * Uses the current start as the new page's end, so the previous page runs up to where this one
     * began.
     */
    public void prevPage() {
        if (isFirstPage) {
            return;
        }
        currentPage = loadPrevPage(currentPage.start);
        isLastPage = (currentPage.end == fileLength);
        isFirstPage = (currentPage.start <= 0);
        if (Logger.DEBUG)
            Logger.d("pagePrev-->" + currentPage.start);
    }

    /**
     * Does nothing before openFile or when the position equals the current start. Otherwise the
     * position is moved back to a character's first byte so decoding does not begin inside a UTF-8
     * sequence. Without a size, it stores a placeholder for setSize.
     */
    public void jumpTo(int position) {
        if (null == buffer) return;
        if (position == currentPage.start) {
            return;
        }
        if (position > 0) {
            while (position > 0) {
                byte b = buffer.get(position);
                if (isCharStart(b)) {
                    break;
                } else {
                    if (Logger.DEBUG)
                        Logger.d("--->开始位置不是正确的：" + Logger.formatByte(b));
                }
                position--;
            }
        }

        if (viewWidth != 0 && viewHeight != 0) {
            currentPage = loadNextPage(position);
            isFirstPage = (currentPage.start <= 0);
            isLastPage = (currentPage.end >= fileLength);
        } else {
            currentPage = new Page(-1, position, new Vector<String>());
        }
    }


    /**
     * Looks at the top four bits of the byte. A clear top bit marks a single-byte character.
     * Otherwise only the 11xxxxxx lead form counts as a start. For example, 0xE4 (1110) returns
     * true, and 0xB8 (1011), a continuation byte, returns false. The & 0x0F step removes the sign
     * extension from the shift.
     */
    private static boolean isCharStart(byte b) {
        int head = ((b >> 4) & 0x0F);
        if ((head & 0x08) == 0) {
            return true;
        }
        //判断是否是多字节编码的开始字节标示
        return (head & 0x04) != 0;
    }

}
