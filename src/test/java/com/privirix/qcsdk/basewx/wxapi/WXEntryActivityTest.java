/*
 * Delivers a WeChat share response to the app the way the OpenSDK sends one, then checks that it
 * is routed to WXEntryActivity, which handles it and finishes. The response is built with the
 * OpenSDK's own Resp, Bundle and MMessageActV2, so the intent carries the same extras and checksum
 * a real reply would. The intent captured from the application is then fed to an activity built by
 * Robolectric.
 */
package com.privirix.qcsdk.basewx.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.privirix.qcsdk.basewx.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Instrumenting the OpenSDK package lets Robolectric shadow the Android calls made inside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.tencent.mm.opensdk")
public class WXEntryActivityTest {

    @Test
    public void weChatShareResponseIsHandledAndTheEntryFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // The answer to a share, sent as WeChat sends it: to <package>.wxapi.WXEntryActivity, signed
        // with the OpenSDK's checksum.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A non-null targetActivity shows that the intent resolves to an activity alias pointing
        // at WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();

        // ERR_USER_CANCEL reaches onResp as the value -2, which this log line carries.
        assertTrue(ShadowLog.getLogsForTag("WXEntryActivity").stream().anyMatch(log -> log.msg.equals("onResp. errCode：-2")));
        assertTrue(entry.isFinishing());
        assertEquals("用户取消", app.getString(R.string.qc_wx_errcode_cancel));
    }
}
