/*
 * Turns on debug logging and starts BaoKuService when the process creates the Application object.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.app.Application;
import android.content.Intent;

import oms.mmc.util.Logger;

public class BaoKuApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setDebug(true);
        startService(new Intent(this, BaoKuService.class));
    }
}
