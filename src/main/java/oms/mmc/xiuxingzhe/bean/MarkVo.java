package oms.mmc.xiuxingzhe.bean;

/**
 * A bookmark of the "markbook" table: the words at the mark, its byte offset, the time it was
 * made ("yyyy-MM-dd HH:mm ss") and the book's path.
 */
public class MarkVo {

    private String text;
    private int start;
    private int end;
    private int begin;
    private String time;
    private String bookPath;

    public MarkVo(String text, int start, int end, int begin, String time, String bookPath) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.begin = begin;
        this.time = time;
        this.bookPath = bookPath;
    }

    public String getText() {
        return text;
    }

    public int getBegin() {
        return begin;
    }

    public String getTime() {
        return time;
    }

    public String getBookPath() {
        return bookPath;
    }
}
