/*
 * Launches a WeChat mini program for the uni-app JS side. It parses the JSON arguments, checks
 * that WeChat is installed, and sends a launch request through the WeChat open SDK. Whatever
 * happens, the outcome is written into one result object that goes to the JS callback when there
 * is one.
 */
package cn.obtafen.wanyuanyun.wxapi;

import cn.obtafen.wanyuanyun.WtApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class MyWxApiImpl {

    /**
     * dataString: {"appId": the app's WeChat id, "userName": the mini program's original id,
     * "path": its page, "miniprogramType": 0 release, 1 test, 2 preview}. Answers the callback
     * once with {"success": …, "msg": …}.
     */
    public static void uniLaunchWXMiniProgram(String dataString, UniJSCallback callback) {
        JSONObject result = new JSONObject(true);
        try {
            JSONObject data = JSON.parseObject(dataString);
            // The API object is created with the app id taken from the arguments. Anything thrown
            // from here on, including a null data, ends up in the catch as a parameter error.
            IWXAPI api = WXAPIFactory.createWXAPI(WtApplication.getContext(), data.getString("appId"));
            if (!api.isWXAppInstalled()) {
                result.put("success", false);
                result.put("msg", "未安装微信，无法打开小程序");
            } else {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = data.getString("userName");
                req.path = data.getString("path");
                // getIntValue gives 0, the release type, when miniprogramType is absent.
                req.miniprogramType = data.getIntValue("miniprogramType");
                // success carries sendReq's return value, so it tells whether the request was
                // handed to WeChat.
                boolean sent = api.sendReq(req);
                result.put("success", sent);
                result.put("msg", sent ? "已打开小程序" : "打开小程序失败");
            }
        } catch (Throwable e) {
            result.put("success", false);
            result.put("msg", "参数错误：" + e.getMessage());
        }
        if (callback != null) {
            callback.invoke(result.toJSONString());
        }
    }
}
