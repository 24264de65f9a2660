/*
 * Describes one payment channel as the server sends it. parseList builds the channels from a JSON
 * array and keeps the server's order.
 */
package oms.mmc.pay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器下发的一个支付渠道
 */
public class MMCPayOnLineParams {
    public String channelMark;   // 渠道标识，如 alipay_app、wechat_app、union_app、wechat_h5
    public String channelType;   // web 表示网页支付
    public String recommend;     // yes / no，排序用
    public String recommendFlag; // yes 时显示推荐文字
    public String recommendText;
    public String iconUrl;
    public String name;
    public String description;

    /**
     * 解析渠道列表，data 为渠道对象的 JSON 数组
     */
    public static List<MMCPayOnLineParams> parseList(String data) throws JSONException {
        // The call throws if data is not a JSON array, and also if any element is not an object or
        // lacks channel_mark. In those cases no partial list is returned.
        JSONArray array = new JSONArray(data);
        List<MMCPayOnLineParams> list = new ArrayList<MMCPayOnLineParams>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MMCPayOnLineParams p = new MMCPayOnLineParams();
            // channel_mark is the only required key. If the others are absent, channel_type
            // becomes "app", recommend and recommend_flag become "no", and the text fields become
            // empty strings.
            p.channelMark = json.getString("channel_mark");
            p.channelType = json.optString("channel_type", "app");
            p.recommend = json.optString("recommend", "no");
            p.recommendFlag = json.optString("recommend_flag", "no");
            p.recommendText = json.optString("recommend_text");
            p.iconUrl = json.optString("icon_url");
            p.name = json.optString("name");
            p.description = json.optString("description");
            list.add(p);
        }
        return list;
    }
}
