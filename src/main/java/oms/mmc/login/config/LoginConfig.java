/*
 * Holds a name built once from the app version, with dots replaced by underscores.
 */
package oms.mmc.login.config;

import oms.mmc.xiuxingzhe.core.AppContext;

public class LoginConfig {

	public final static String prefsName = "xiuxingzhe_app_" + AppContext.getInstance().getVersionName().replace('.', '_');

}
