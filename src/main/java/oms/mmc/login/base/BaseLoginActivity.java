package oms.mmc.login.base;

import oms.mmc.app.fragment.BaseFragmentActivity;

/**
 * 登录注册界面基类
 */
public class BaseLoginActivity extends BaseFragmentActivity {
}
