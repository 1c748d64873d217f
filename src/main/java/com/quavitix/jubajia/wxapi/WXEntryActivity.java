/*
 * Receives WeChat's callbacks through the SDK's IWXAPIEventHandler and closes right after. Each
 * incoming intent, whether at creation or later through onNewIntent, is given to
 * BaseApplication.api. A successful send-message response is posted on the default EventBus as
 * WeiXin(2) for its subscribers.
 */
package com.quavitix.jubajia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.utils.WeiXin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Where WeChat answers the app: a share that went through is posted as a WeiXin event of type 2.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // With no api yet, or an intent the SDK does not handle, the screen closes at once because
        // no callback will arrive.
        if (BaseApplication.api == null || !BaseApplication.api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a send-message response with ERR_OK raises the event; cancels, errors and other
        // response types just close the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WeiXin(2));
        }
        finish();
    }
}
