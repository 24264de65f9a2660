package oms.mmc.fortunetelling.user.module;

import oms.mmc.xiuxingzhe.http.BaseData;

/**
 * An answer of the old account API: status 1 success; content the user's JSON (keys of
 * UserInfo's constants) or a message.
 */
public class UserResult extends BaseData {

	public UserResult(int status, String content) {
		super(status, content);
	}
}
