/*
 * Receives a WeChat payment result, turns its error code into one of three PayEvent results, posts
 * it on the default EventBus, then finishes. The IWXAPI made in onCreate is reused by onNewIntent,
 * so a result delivered to a running instance is handled the same way.
 */
package com.dornera.insurance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornera.insurance.event.PayEvent;
import com.dornera.insurance.util.Constant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：把支付结果以 PayEvent 通知商城页面后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PayEvent.WXPayEnum result;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            result = PayEvent.WXPayEnum.WX_PAY_SUCCESS;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            result = PayEvent.WXPayEnum.WX_PAY_CANCEL;
        } else {
            result = PayEvent.WXPayEnum.WX_PAY_FAIL;
        }
        EventBus.getDefault().post(new PayEvent(result));
        // Finishes right after posting, so this screen never stays open.
        finish();
    }
}
