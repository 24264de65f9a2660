package oms.mmc.web;

/**
 * 提供支付界面的网页宿主，即 {@link WebActivity}
 */
public interface PayActivityProvider extends WebActivity {
}
