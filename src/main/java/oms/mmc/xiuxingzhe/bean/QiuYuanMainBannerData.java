/*
 * Holds one banner entry decoded by Gson from JSON. Only the image and _link fields have getters.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

public class QiuYuanMainBannerData {

    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "image")
    private String image;

    public String getImage() {
        return image;
    }

    /**
     * Fields without getters, such as links and linksType, are still filled by Gson from their
     * keys. No code shown here reads them.
     */
    @SerializedName(value = "links")
    private String links;
    @SerializedName(value = "_link")
    private String _link;
    @SerializedName(value = "linksType")
    private String linksType;

    public String get_link() {
        return _link;
    }
}
