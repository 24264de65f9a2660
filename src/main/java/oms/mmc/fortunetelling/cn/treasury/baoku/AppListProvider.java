/*
 * Pages through one category's app list with a BaokuInfoLoader and keeps the next page number
 * between calls.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import java.util.List;

/**
 * 分页提供应用列表，每次 loadNextPage 读下一页
 */
public class AppListProvider {
    private final BaokuInfoLoader loader;
    private volatile int nextPage = 1;
    private volatile boolean loading;

    public AppListProvider(String type) {
        loader = new BaokuInfoLoader(type);
    }

    public void reset() {
        nextPage = 1;
    }

    public boolean hasMore() {
        // The loader's total starts at 1, so hasMore is true before the first load.
        return nextPage <= loader.getTotalPage();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 在工作线程调用；失败时返回 null，页码不变
     */
    public List<AppInfo> loadNextPage() {
        loading = true;
        try {
            List<AppInfo> infos = loader.loadPage(nextPage);
            if (infos != null) {
                // The page advances only on success, so the next call retries a page that failed.
                nextPage++;
            }
            return infos;
        } finally {
            loading = false;
        }
    }
}
