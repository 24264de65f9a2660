/*
 * Provides an initialize method whose body is empty, so calling it has no effect.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.media;

import android.content.Context;
import android.os.Handler;

public class PlayerUtils {

	public static void initialize(final Context context, final Handler handler) {
	}

}
