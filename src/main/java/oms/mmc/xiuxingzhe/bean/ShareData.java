/*
 * Gson-mapped share entity whose picUrl field reads the "apptype" key.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 分享实体
 */
public class ShareData {

	@SerializedName("apptype")private String picUrl;
}
