package oms.mmc.push.adapter;

/**
 * 本应用的推送适配器（RemindReceiver 默认加载的类），即国内版 CNPushAdapter
 */
public class MyPushAdapter extends CNPushAdapter {
}
