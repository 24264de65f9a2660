// Stand-in for the TalkingData ad-tracking SDK: registrations and logins are only logged.
package com.tendcloud.appcpa;

import android.util.Log;

public class TalkingDataAppCpa {
    public static void onRegister(String account) {
        Log.d("TalkingDataAppCpa", "register " + account);
    }

    public static void onLogin(String account) {
        Log.d("TalkingDataAppCpa", "login " + account);
    }
}
