/*
 * Holds one order notice decoded by Gson from JSON. Each field is filled by reflection from the
 * key named in its @SerializedName, and it is read only through getters. The class has no setters
 * or parsing code.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

public class OrderNoticeData {
    @SerializedName(value = "days")
    private String days;
    @SerializedName(value = "id")
    private int id;
    /**
     * The JSON key "_link" fills a field named link.
     */
    @SerializedName(value = "_link")
    private String link;
    @SerializedName(value = "nickname")
    private String nickname;
    /**
     * The field name repeats the JSON key, so getTemple_name() keeps the underscore.
     */
    @SerializedName(value = "temple_name")
    private String temple_name;
    @SerializedName(value = "type")
    private String type;

    public String getDays() {
        return days;
    }

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTemple_name() {
        return temple_name;
    }

    public String getType() {
        return type;
    }
}
