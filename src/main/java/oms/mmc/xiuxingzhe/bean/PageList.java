/*
 * Read-only view of one page of results: the items, page and count values, a timestamp, and an
 * attached Notice.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.List;

public interface PageList<T> {
    List<T> getList();

    int getCurrentPage();

    int getCount();

    int getTotalPage();

    int getTimestamp();

    Notice getNotice();
}
