/*
 * Holds one recommended activity decoded by Gson from JSON. Each field takes the value of the key
 * named in its @SerializedName. Most fields are strings, and buy_number and run_status are ints.
 * Only buy_number, image, name, run_status, temple_name and _link have getters. The other fields
 * are filled when the JSON has them, but the code shown here does not read them.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

public class RecommendedActivityData {

    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "blessing_images")
    private String blessing_images;
    @SerializedName(value = "blessing_heart")
    private String blessing_heart;
    @SerializedName(value = "blessing_time")
    private String blessing_time;
    @SerializedName(value = "temple_name")
    private String temple_name;
    @SerializedName(value = "temple_id")
    private String temple_id;
    @SerializedName(value = "image")
    private String image;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "start_time")
    private String start_time;
    @SerializedName(value = "end_time")
    private String end_time;
    @SerializedName(value = "recommended")
    private String recommended;
    /**
     * Declared int, so Gson parses the value as a number. A missing key leaves it at 0.
     */
    @SerializedName(value = "buy_number")
    private int buy_number;
    @SerializedName(value = "status")
    private String status;
    @SerializedName(value = "sign_end_type")
    private String sign_end_type;
    /**
     * Also an int: a missing key gives 0, so 0 cannot be told apart from an absent value.
     */
    @SerializedName(value = "run_status")
    private int run_status;
    /**
     * The start and end times each have a second key with an _en suffix, stored as separate
     * strings.
     */
    @SerializedName(value = "end_time_en")
    private String end_time_en;
    @SerializedName(value = "start_time_en")
    private String start_time_en;
    @SerializedName(value = "links")
    private String links;
    /**
     * Like the banner class, this holds both links and _link, and only _link is exposed.
     */
    @SerializedName(value = "_link")
    private String _link;
    @SerializedName(value = "linksType")
    private String linksType;

    public int getBuy_number() {
        return buy_number;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getRun_status() {
        return run_status;
    }

    public String getTemple_name() {
        return temple_name;
    }

    public String get_link() {
        return _link;
    }
}
