package oms.mmc.xiuxingzhe.model;

import oms.mmc.xiuxingzhe.bean.MarkVo;

/**
 * The older reader's name for a bookmark; the same record as bean.MarkVo.
 */
public class BookMark extends MarkVo {

    public BookMark(String text, int start, int end, int begin, String time, String bookPath) {
        super(text, start, end, begin, time, bookPath);
    }
}
