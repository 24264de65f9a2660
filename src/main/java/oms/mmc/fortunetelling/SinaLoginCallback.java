package oms.mmc.fortunetelling;

/**
 * Answer of the Sina Weibo login: as the QQ one, with the "sina" binding screen.
 */
class SinaLoginCallback extends QQLoginCallback {

	/** mode: (byte) 0, the only value passed. */
	SinaLoginCallback(LoginActivity activity, byte mode) {
		super(activity, "sina");
	}
}
