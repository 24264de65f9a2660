/*
 * Returns a device id cached in the "Mobile" preferences. The first call reads the telephony
 * device id. If that is missing or shorter than 10 characters and exceptionDefault is true, it
 * builds "t" plus the last 10 digits of the current time in ms and five random digits.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Random;

public class DeviceIdUtil {
    /**
     * 获取当前手机的IMEI，需要: android.permission.READ_PHONE_STATE权限
     */
    public static String getImei(Context context, boolean exceptionDefault) {
        SharedPreferences pref = context.getSharedPreferences("Mobile", Context.MODE_PRIVATE);
        String imei = pref.getString("IMEI", null);

        if (imei == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();

            }

            if (imei == null || imei.length() < 10) {
                if (exceptionDefault) {
                    String now = System.currentTimeMillis() + "";
                    // Example: 1234567890123 ms keeps "4567890123", giving a 16-character id such
                    // as "t456789012307215".
                    now = now.substring(now.length() - 10, now.length());
                    Random random = new Random();
                    imei = "t" + now + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10);  // nextInt不包括最大值
                }
            }

            final SharedPreferences.Editor editor = pref.edit();
            // A null id is stored as a removal, so the next call tries the device id again.
            editor.putString("IMEI", imei);
            editor.commit();
        }
        return imei;
    }

}
