/*
 * Maps server status codes to localized messages and shows them as short toasts on the application
 * context. The table is filled once in a static initializer, which calls AppContext.getInstance,
 * so the application must exist before this class is first touched. checkResponse accepts only
 * status 1 and toasts every other code, falling back to a generic message. checkResponseSilently
 * toasts only codes that appear in the table and passes everything else.
 */
package oms.mmc.login.net;

import android.util.SparseArray;
import android.widget.Toast;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.AppContext;

import org.json.JSONObject;

public class NetErrorHelper {

    /**
     * Keyed by the integer status code. The -1 entry matches the code used when a response is null
     * or has no status.
     */
    private static SparseArray<String> errorMessages = new SparseArray<String>();

    static {
        errorMessages.put(10022, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_1));
        errorMessages.put(10063, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_2));
        errorMessages.put(10064, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_3));
        errorMessages.put(12002, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_4));
        errorMessages.put(12001, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_5));
        errorMessages.put(12005, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_7));
        errorMessages.put(10066, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_8));
        errorMessages.put(10061, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_9));
        errorMessages.put(12003, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_10));
        errorMessages.put(12006, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_11));
        errorMessages.put(12004, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_12));
        errorMessages.put(10021, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_13));
        errorMessages.put(12009, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_14));
        errorMessages.put(10067, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_15));
        errorMessages.put(12012, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_16));
        // -1 maps to the same string that every lookup falls back to when a code is missing.
        errorMessages.put(-1, AppContext.getInstance().getString(R.string.xiuxing_net_err_string_6));
    }

    /**
     * Shows a toast for any code passed in, including 1. A code that is not in the table gets the
     * generic message.
     */
    public static void showErrorMessage(int statusCode) {
        String message = errorMessages.get(statusCode);
        if (message == null) {
            message = AppContext.getInstance().getString(R.string.xiuxing_net_err_string_6);
        }
        Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns {@code true} if the status is 1, otherwise shows an error toast
     * and returns {@code false}.
     */
    public static boolean checkResponse(JSONObject response) {
        // A null response or a missing status leaves code at -1, which is handled like any other
        // non-1 code.
        int code = -1;
        if (response != null) {
            code = response.optInt("status", -1);
        }
        if (code == 1) return true;
        // For example, status 12003 shows string_10, while 99999 is not in the table and shows
        // string_6.
        String message = errorMessages.get(code);
        if (message == null) {
            message = AppContext.getInstance().getString(R.string.xiuxing_net_err_string_6);
        }
        Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Returns {@code true} if the status is 1 or has no known error message.
     * For known error codes, shows the message and returns {@code false}.
     */
    public static boolean checkResponseSilently(JSONObject response) {
        int code = -1;
        if (response != null) {
            code = response.optInt("status", -1);
        }
        if (code == 1) return true;
        String message = errorMessages.get(code);
        // Unknown codes count as success: 99999 returns true with no toast, while a null response
        // gives -1, which is in the table, so it toasts and returns false.
        if (message == null) return true;
        Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT).show();
        return false;
    }
}
