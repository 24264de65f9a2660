/*
 * Base for payment components. attach stores the Context that subclasses read through the context
 * field. init passes the saved state to onInit, which subclasses override; by default onInit does
 * nothing.
 */
package oms.mmc.payment;

import android.content.Context;
import android.os.Bundle;

/**
 * 支付组件：由 PayVersionManager 按注册的类创建（须有无参构造方法）并绑定 Context
 */
public abstract class PayComponent {
    protected Context context;

    protected void attach(Context context) {
        this.context = context;
    }

    public void init(Bundle savedInstanceState) {
        onInit(savedInstanceState);
    }

    public void onInit(Bundle savedInstanceState) {
    }
}
