/*
 * Records one paid order. ObjectBox stores it through @Entity, and Gson fills it from JSON using
 * the @SerializedName keys. Fields without that annotation, such as originalData, userId,
 * displayTimes and identification, map to JSON keys of the same name under Gson's default naming.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;

/**
 * The public long id is the ObjectBox id property; the schema in MyObjectBox flags it as the id.
 */
@Entity
public class OrderInfo {

    //最大展示次数
    public static final int MAXDISPLAY_TIMES = 2;

    //数据库id
    public long id;
    //订单id
    @SerializedName("order_id")
    private String orderId;
    //服务端id
    @SerializedName("server_id")
    private String serverId;
    //付款方式
    @SerializedName("payWay")
    private String payWay;
    //原数据
    private String originalData;
    //价格
    @SerializedName("price")
    private String price;
    //商品名称
    @SerializedName("name")
    private String name;
    //商品图片
    @SerializedName("imgUrl")
    private String imgUrl;
    //所属寺庙
    @SerializedName("temple")
    private String temple;
    //付款时间
    @SerializedName("timestamp")
    private long timestamp;
    //用户Id
    private String userId;
    //已展示次数
    private int displayTimes;
    //标识
    private long identification = 0;

    public OrderInfo() {
    }

    /**
     * Leaves serverId, originalData and userId null and displayTimes and identification at 0. id
     * stays 0 until the store assigns one.
     */
    public OrderInfo(String orderId, String price, String name, String imgUrl, long timestamp, String temple, String payWay) {
        this.orderId = orderId;
        this.price = price;
        this.name = name;
        this.imgUrl = imgUrl;
        this.timestamp = timestamp;
        this.temple = temple;
        this.payWay = payWay;
    }

    /**
     * Only increments the counter, with no upper bound; nothing in this class compares it with
     * MAXDISPLAY_TIMES.
     */
    public void addDisplayTimes() {
        ++displayTimes;

    }

    public String getOrderId() {
        return orderId;
    }

    public int getDisplayTimes() {

        return displayTimes;
    }


    public long getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTemple() {
        return temple;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
    }

    public String getOriginalData() {
        return originalData;
    }

    public long getIdentification() {
        return identification;
    }

    /**
     * identification starts at 0 and changes only through this setter or by loading a stored
     * value.
     */
    public void setIdentification(long identification) {
        this.identification = identification;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPayWay() {
        return payWay;
    }
}
