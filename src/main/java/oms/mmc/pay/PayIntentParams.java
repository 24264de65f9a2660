/*
 * Carries every setting of the payment screen as public fields and moves them through an Intent as
 * a Parcelable. startPayActivity fills in a missing prototype id and starts the given activity for
 * a result. The parcel layout is fixed: 21 strings in one array, then four numbers, four string
 * arrays, eight flags in one boolean array, two ServiceContent parcelables and the attributes as
 * JSON text. The reading constructor takes these back by position in exactly that order.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面的参数，以 com_mmc_pay_intent_params 传给支付界面，支付结果也随之带回
 */
public class PayIntentParams implements Parcelable {
    /** startPayActivity 使用的请求码 */
    public static final int REQUEST_CODE = 250;

    public String appId;
    public String userId;
    public String orderId;
    public String productId;
    public String prototypeId;
    public String productPrototypeId;
    public String serverId;
    public String channel;
    public String payMethod;
    public String payMode;
    public String payDescription;
    public String payTitle;
    public String payConfig;
    public String productName;
    public String localProductName;
    public String prizeCode;
    public String notifyFlag;
    public String extraInfo;
    public String productInfo;
    public String prizeInfo;
    public String prizeScheme;
    public int wechatPayFlag;
    public float price;
    public float customAmount;
    public int gmPayExtra;
    public String[] productIds;
    public String[] gmPayKey;
    public String[] gmPaySku;
    public String[] gmPayConfig;
    public boolean singlePayMode;
    public boolean couponEnabled;
    public boolean balanceEnabled;
    public boolean gmPayEnabled;
    public boolean prizeEnabled;
    public boolean needPhoneState;
    public boolean useLocalName;
    public boolean hidePrice;
    public MMCPayController.ServiceContent productContent;
    public MMCPayController.ServiceContent serviceContent;
    public Attributes attributes;

    public PayIntentParams() {
    }

    /**
     * 打开支付界面，结果通过 onActivityResult(REQUEST_CODE, 1001/1002/1003, data) 返回
     */
    public static void startPayActivity(Activity activity, PayIntentParams params, Class<?> payActivity) {
        // 网页、未支付订单和功德箱都只给出商品 id：没有原型 id 时用商品 id
        if (params.prototypeId == null) {
            // Only null is replaced; an empty string is kept. The caller's object is changed as
            // well, so with productId "p1" the caller's prototypeId also becomes "p1".
            params.prototypeId = params.productId;
        }
        Intent intent = new Intent(activity, payActivity);
        // The receiving screen and MMCPrizeActivity read the params back under this same key.
        intent.putExtra("com_mmc_pay_intent_params", params);
        // The result arrives in the caller's onActivityResult with request code 250.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 订单附加属性，下单时以 JSON 文本提交
     */
    public static class Attributes {
        /**
         * values starts as an empty object. When the parcelled text is not valid JSON, the values
         * stay empty.
         */
        public JSONObject values = new JSONObject();

        public String toJson() {
            return values.toString();
        }
    }

    /**
     * This must mirror writeToParcel step for step. A new field has to be added at the same
     * position in both, or every later field is read from the wrong slot.
     */
    protected PayIntentParams(Parcel in) {
        // The array has 21 entries, indexed 0 to 20. Null strings come back as null entries.
        String[] s = in.createStringArray();
        appId = s[0];
        userId = s[1];
        orderId = s[2];
        productId = s[3];
        prototypeId = s[4];
        productPrototypeId = s[5];
        serverId = s[6];
        channel = s[7];
        payMethod = s[8];
        payMode = s[9];
        payDescription = s[10];
        payTitle = s[11];
        payConfig = s[12];
        productName = s[13];
        localProductName = s[14];
        prizeCode = s[15];
        notifyFlag = s[16];
        extraInfo = s[17];
        productInfo = s[18];
        prizeInfo = s[19];
        prizeScheme = s[20];
        // The numbers are read in the order they were written: wechatPayFlag, price, customAmount,
        // gmPayExtra.
        wechatPayFlag = in.readInt();
        price = in.readFloat();
        customAmount = in.readFloat();
        gmPayExtra = in.readInt();
        // A null array was written as such, so it comes back null rather than empty.
        productIds = in.createStringArray();
        gmPayKey = in.createStringArray();
        gmPaySku = in.createStringArray();
        gmPayConfig = in.createStringArray();
        // The array holds eight flags at indexes 0 to 7, matching the order in writeToParcel.
        boolean[] b = in.createBooleanArray();
        singlePayMode = b[0];
        couponEnabled = b[1];
        balanceEnabled = b[2];
        gmPayEnabled = b[3];
        prizeEnabled = b[4];
        needPhoneState = b[5];
        useLocalName = b[6];
        hidePrice = b[7];
        // The ServiceContent class loader is passed so the nested parcelables can be rebuilt. A
        // null written by writeParcelable comes back as null.
        productContent = in.readParcelable(MMCPayController.ServiceContent.class.getClassLoader());
        serviceContent = in.readParcelable(MMCPayController.ServiceContent.class.getClassLoader());
        String attrs = in.readString();
        // A null string means no attributes were set, so attributes stays null. Invalid JSON still
        // yields an Attributes object, but with empty values.
        if (attrs != null) {
            attributes = new Attributes();
            try {
                attributes.values = new JSONObject(attrs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The index of each name here is its slot in the reading constructor, from appId at 0 to
        // prizeScheme at 20.
        dest.writeStringArray(new String[]{appId, userId, orderId, productId, prototypeId, productPrototypeId, serverId,
                channel, payMethod, payMode, payDescription, payTitle, payConfig, productName, localProductName, prizeCode,
                notifyFlag, extraInfo, productInfo, prizeInfo, prizeScheme});
        dest.writeInt(wechatPayFlag);
        dest.writeFloat(price);
        dest.writeFloat(customAmount);
        dest.writeInt(gmPayExtra);
        dest.writeStringArray(productIds);
        dest.writeStringArray(gmPayKey);
        dest.writeStringArray(gmPaySku);
        dest.writeStringArray(gmPayConfig);
        dest.writeBooleanArray(new boolean[]{singlePayMode, couponEnabled, balanceEnabled, gmPayEnabled, prizeEnabled,
                needPhoneState, useLocalName, hidePrice});
        dest.writeParcelable(productContent, flags);
        dest.writeParcelable(serviceContent, flags);
        // The attributes travel as JSON text. Null is written when there are none, which the
        // reader turns back into a null attributes field.
        dest.writeString(attributes == null ? null : attributes.toJson());
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild the params from the Intent extras.
     */
    public static final Creator<PayIntentParams> CREATOR = new Creator<PayIntentParams>() {
        @Override
        public PayIntentParams createFromParcel(Parcel in) {
            return new PayIntentParams(in);
        }

        @Override
        public PayIntentParams[] newArray(int size) {
            return new PayIntentParams[size];
        }
    };
}
