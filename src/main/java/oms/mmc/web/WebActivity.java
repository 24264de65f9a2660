/*
 * Lets a web host name the activity class used for payment.
 */
package oms.mmc.web;

/**
 * 承载网页的界面：提供网页发起支付时打开的支付界面
 */
public interface WebActivity {
    Class<?> getPayActivityClass();
}
