package oms.mmc.login.base;

import oms.mmc.app.fragment.BaseFragment;

/**
 * 登录注册fragment基类
 */
public class BaseLoginFragment extends BaseFragment {
}
