/*
 * Runs the phone-account flows: registration, password reset, sending a verification code and
 * checking whether a number exists. Each method validates input locally, builds the phone string,
 * then calls a RequestManager method with an HttpCallback that reads the JSON reply. One
 * ProgressDialog field is shared by every request made through an instance: showProgress creates
 * it lazily and later reuses it, and the callbacks dismiss it. Every callback first checks
 * isContextInvalid, so no toast, dialog or activity work runs once the activity is finishing or
 * destroyed. Server status codes go through NetErrorHelper, which shows its own toast when a
 * status is not 1.
 */
package oms.mmc.login.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.error.HttpError;
import com.mmc.core.log.Log;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.LoginToast;
import oms.mmc.login.fragment.BaseVerifyFragment;
import oms.mmc.login.http.UserInfoParser;
import oms.mmc.login.ui.LoginActivity;
import oms.mmc.login.validate.Validator;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequests {

    /**
     * Session store taken from the application singleton when the object is built; register writes
     * the new login token and user profile into it.
     */
    private UserManager userManager = AppContext.getInstance().getUserSession();
    /**
     * Built on the first showProgress call with that call's context and reused afterwards, so the
     * dialog stays tied to the first context passed in.
     */
    protected ProgressDialog progressDialog;

    /**
     * Returns true for null, for a finishing activity, or for a destroyed activity on API 17 and
     * above; a non-Activity context is never reported invalid.
     */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return true;
            }
            // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
            // alone.
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Does nothing for null or for a context that is not an Activity.
     */
    protected void finishActivity(Context context) {
        if (context == null) return;
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * The phone, verification-code and password checks run in that order, and any failure returns
     * before the dialog is shown or a request is sent.
     */
    public void register(final Context context, String nationCode, String areaCode, String account,
            String verifyCode, String password, boolean hasAt) {
        LoginToast toast = LoginToast.getInstance();
        if (!Validator.validatePhone(context, hasAt, account)) return;
        if (!Validator.validateNotEmpty(context, false, verifyCode)) return;
        if (!Validator.validatePassword(context, password)) return;
        showProgress(context);
        // Without hasAt, the area code is joined directly to the account: "86" and "13800000000"
        // give "8613800000000". With hasAt, the account is sent unchanged.
        String phone = hasAt ? account : areaCode + account;

        RequestManager.phoneRegister(context, nationCode, phone, verifyCode, password, new HttpCallback<String>() {
            @Override
            public void onFinish() {
                // Here the dialog is dismissed in onFinish, not in onSuccess or onError.
                if (!isContextInvalid(context)) dismissProgress();
            }

            @Override
            public void onError(HttpError error) {
                if (isContextInvalid(context)) return;
                toast.showToast(context, R.string.linghit_login_hint_regist_fail);
                if (Logger.debug) Log.e("login_request_tag",
                        "register=============>error:" + error.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                if (isContextInvalid(context)) return;
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    toast.showToast(context, R.string.linghit_login_hint_regist_fail);
                    return;
                }
                // A status other than 1 has already been toasted by checkResponse, so this path
                // returns with no further message.
                if (!NetErrorHelper.checkResponse(json)) return;

                UserInfo user = UserInfoParser.parseUserInfoResponse(json);
                // Stores the user name and token with a null password, then the full parsed
                // profile.
                userManager.saveLoginInfo(user.getUserName(), (String) null, user.getToken());
                userManager.saveUserInfo(user);
                toast.showToast(context, R.string.linghit_login_hint_regist_succ);
                // RESULT_OK is set before finish so the activity that started this one can see
                // that registration succeeded.
                if (context instanceof Activity) {
                    ((Activity) context).setResult(Activity.RESULT_OK);
                }
                finishActivity(context);
            }
        });
    }

    /**
     * Uses the same validation order and phone string as register, but sends through
     * RequestManager.passwordLogin.
     */
    public void resetPassword(final Context context, String areaCode, String account,
            String verifyCode, String password, boolean hasAt) {
        LoginToast toast = LoginToast.getInstance();
        if (!Validator.validatePhone(context, hasAt, account)) return;
        if (!Validator.validateNotEmpty(context, false, verifyCode)) return;
        if (!Validator.validatePassword(context, password)) return;
        showProgress(context);
        String phone = hasAt ? account : areaCode + account;

        RequestManager.passwordLogin(context, phone, verifyCode, password, new HttpCallback<String>() {
            @Override
            public void onFinish() {
                if (!isContextInvalid(context)) dismissProgress();
            }

            @Override
            public void onError(HttpError error) {
                if (isContextInvalid(context)) return;
                toast.showToast(context, error.getMessage());
                if (Logger.debug) Log.e("login_request_tag",
                        "forget=============>error:" + error.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                if (isContextInvalid(context)) return;
                try {
                    JSONObject json = new JSONObject(response);
                    // The return value is not used: a status other than 1 is still toasted inside
                    // checkResponse, and only the status == 1 test below decides whether to
                    // continue. On success LoginActivity is started and the current activity stays
                    // open.
                    NetErrorHelper.checkResponse(json);
                    if (json.optInt("status") == 1) {
                        toast.showToast(context,
                                context.getString(R.string.xiuxing_login_reset_pw_suss));
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, with no toast.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * fragment is dereferenced on the invalid-phone path and in the callbacks, so it must not be
     * null; callback may be null.
     */
    public void requestVerifyCode(final Context context, String areaCode, String account,
            boolean hasAt, final VerifyCodeCallback callback, final BaseVerifyFragment fragment) {
        if (!Validator.validatePhone(context, hasAt, account)) {
            fragment.enableSendButton();
            return;
        }
        showProgress(context);
        final LoginToast toast = LoginToast.getInstance();
        String phone = hasAt ? account : areaCode + account;

        RequestManager.sendPhoneCode(context, phone, hasAt, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (isContextInvalid(context)) return;
                // Only a status of 12003 clears this flag. A status of 1, any other code, or a
                // parse failure re-enables the send button and skips callback. For 12003,
                // checkResponse has already shown its mapped toast, because the code is not 1.
                boolean alreadyRegistered = true;
                try {
                    JSONObject json = new JSONObject(response);
                    NetErrorHelper.checkResponse(json);
                    if (json.optInt("status", -1) == 12003) {
                        alreadyRegistered = false;
                    }
                } catch (JSONException ignored) {
                }

                if (alreadyRegistered) {
                    fragment.enableSendButton();
                    dismissProgress();
                    return;
                }
                // This callback has no onFinish, so each branch dismisses the dialog itself.
                dismissProgress();
                if (callback != null) callback.onVerifyCodeSent();
            }

            @Override
            public void onError(HttpError error) {
                if (isContextInvalid(context)) return;
                dismissProgress();
                fragment.enableSendButton();
                toast.showToast(context, error.getMessage());
                if (Logger.debug) Log.e("login_request_tag",
                        "reqVerifyCode=============>error:" + error.getMessage());
            }
        });
    }

    /**
     * Runs no local validation and shows no dialog of its own. The shared dialog is dismissed only
     * when the number is reported registered; otherwise it stays showing.
     */
    public void requestAccountStatus(final Context context, String areaCode, String account,
            boolean hasAt, final AccountStatusCallback callback, final BaseVerifyFragment fragment) {
        final LoginToast toast = LoginToast.getInstance();
        String phone = hasAt ? account : areaCode + account;

        RequestManager.checkPhone(context, phone, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (isContextInvalid(context)) return;
                // registered is whatever UserInfoParser.isStatus12005 returns for the raw
                // response; that value goes to callback unchanged.
                boolean registered = UserInfoParser.isStatus12005(response);
                if (callback != null) callback.onResult(registered);
                if (registered) dismissProgress();
            }

            @Override
            public void onError(HttpError error) {
                if (isContextInvalid(context)) return;
                // The error path re-enables the send button but leaves the dialog as it is.
                fragment.enableSendButton();
                toast.showToast(context, error.getMessage());
                if (Logger.debug) Log.e("login_request_tag",
                        "reqAccountStatus=============>error:" + error.getMessage());
            }
        });
    }

    public void showProgress(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        // The isShowing guard stops a second show call on an already visible dialog.
        if (progressDialog.isShowing()) return;
        progressDialog.show();
    }

    public interface VerifyCodeCallback {
        void onVerifyCodeSent();
    }

    public interface AccountStatusCallback {
        void onResult(boolean isExistAccount);
    }
}
