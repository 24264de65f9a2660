/*
 * Gson maps the JSON key "apptype" onto the private picUrl field.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

public class OrderData {

    @SerializedName("apptype")
    private String picUrl;

}
