/*
 * Pairs a page result with a state code for list screens: error, empty, more pages to come, or all
 * pages loaded. The result constructor derives the state from the page counters. The other two
 * constructors set the state directly or record an exception as an error.
 */
package oms.mmc.xiuxingzhe.core;

import java.io.Serializable;

import oms.mmc.xiuxingzhe.bean.PageList;

/**
 * 里面封装了一些必需的信息
 *
 */
public class MessageData<Result extends PageList<?>> implements Serializable {
    private static final long serialVersionUID = 5569231037136992303L;

    public static final int MESSAGE_STATE_ERROR = -1;
    public static final int MESSAGE_STATE_EMPTY = 0;
    public static final int MESSAGE_STATE_MORE = 1;
    public static final int MESSAGE_STATE_FULL = 2;

    public int state;
    public Result result;
    public Exception exception;

    public MessageData(int state) {
        this.state = state;
        this.result = null;
        this.exception = null;
    }

    public MessageData(Exception e) {
        this.state = MESSAGE_STATE_ERROR;
        this.result = null;
        this.exception = e;
    }

    /**
     * A null result counts as an error, not as empty.
     */
    public MessageData(Result result) {
        if (result != null) {
            int totalPage = result.getTotalPage();
            int currentPage = result.getCurrentPage();
            // Worked examples: page 1 of 1 with count 0 gives EMPTY, page 3 of 3 gives FULL, and
            // page 2 of 5 gives MORE. If `currentPage` exceeds `totalPage`, no branch matches and
            // `state` keeps its default 0, which equals EMPTY.
            if (currentPage == totalPage && currentPage == 1 && result.getCount() == 0) {
                this.state = MESSAGE_STATE_EMPTY;
            } else if (currentPage == totalPage) {
                this.state = MESSAGE_STATE_FULL;
            } else if (currentPage < totalPage) {
                this.state = MESSAGE_STATE_MORE;
            }
        } else {
            this.state = MESSAGE_STATE_ERROR;
        }
        this.result = result;
        this.exception = null;
    }

}
