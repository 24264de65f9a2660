/*
 * Base for paged list responses. parseInfo reads total_page, current_page and timestamp from the
 * info object, then turns each object in its "lists" array into an element through the subclass's
 * parseEntity and appends it to mList. getCount is the number of parsed elements, not a
 * server-side total.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseList<T> extends BaseEntity implements PageList<T> {

    private int               currentPage;

    private int               totalPage;

    private int               timestamp;

    /**
     * Parsed elements are added to this list, so parsing twice into one instance adds to the
     * existing items instead of replacing them.
     */
    protected List<T>         mList            = new ArrayList<T>();

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public List<T> getList() {
        return mList;
    }

    @Override
    public int getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTotalPage() {
        return totalPage;
    }

    public List<T> getmList() {
        return mList;
    }

    protected abstract T parseEntity(JSONObject jsonObject);

    @Override
    protected void parseInfo(JSONObject info) {
        super.parseInfo(info);

        totalPage = info.optInt("total_page");
        currentPage = info.optInt("current_page");
        timestamp = info.optInt("timestamp");
        JSONArray jsonArray = info.optJSONArray("lists");
        if (jsonArray != null) {

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    // Array entries that are not objects are skipped; a five-entry array with one
                    // number in it yields four items.
                    if (json != null) {
                        mList.add(parseEntity(json));
                    }
                }
            }

            // The debug log line is written only when a "lists" array was present.
            Logger.d("[http] " + toString());
        }
    }

    public void setmList(List<T> mList) {
        this.mList = mList;
    }

    @Override
    public String toString() {
        return "BaseList [currentPage=" + currentPage + ", totalPage=" + totalPage + ", timestamp=" + timestamp + ", mList=" + mList + "]";
    }
}
