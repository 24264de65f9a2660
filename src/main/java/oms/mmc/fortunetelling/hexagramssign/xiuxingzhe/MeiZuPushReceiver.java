/*
 * Exposes the Umeng Meizu push receiver under this app's package without adding behaviour.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe;

import com.umeng.message.meizu.UmengMeizuPushReceiver;

public class MeiZuPushReceiver extends UmengMeizuPushReceiver{

}
