/*
 * Places the inherited pay entry activity under this package with no added behaviour.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.wxapi;

import oms.mmc.pay.wxpay.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}
