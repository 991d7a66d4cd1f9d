/*
 * Wraps one WXPayEnum outcome (cancel, success or fail). The outcome is set in the constructor and
 * can be replaced through the setter.
 */
package com.dornera.insurance.event;

/**
 * 支付结果通知
 */

public class PayEvent {

    public enum WXPayEnum{
        WX_PAY_CANCEL,
        WX_PAY_SUCCESS,
        WX_PAY_FAIL
    }

    private WXPayEnum wxPayEnum;

    public PayEvent(WXPayEnum wxPayEnum) {
        this.wxPayEnum = wxPayEnum;
    }

    public WXPayEnum getWxPayEnum() {
        return wxPayEnum;
    }

    public void setWxPayEnum(WXPayEnum wxPayEnum) {
        this.wxPayEnum = wxPayEnum;
    }
}
