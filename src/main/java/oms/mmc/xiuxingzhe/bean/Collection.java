/*
 * Holds the result of a collect action: the total from "collections" and the viewer's state from
 * "isCollection". Both are integers that default to 0 when the key is missing or not numeric.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class Collection extends BaseEntity {

    /** <code>serialVersionUID</code> */
    private static final long serialVersionUID = -731981655421283478L;

    private int               collections;
    private int               isCollection;

    public int getCollections() {
        return collections;
    }

    public int getIsCollection() {
        return isCollection;
    }

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        collections = json.optInt("collections");
        // isCollection is stored as the raw integer; it is not turned into a boolean here.
        isCollection = json.optInt("isCollection");
    }

    public void setCollections(int collections) {
        this.collections = collections;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    @Override
    public String toString() {
        return "Collection [collections=" + collections + ", isCollection=" + isCollection + "]";
    }

}
