/*
 * Exposes the upload reply's data field as a JSONObject through the overridden getData.
 */
package cn.obtafen.wanyuanyun.network.response;

import com.alibaba.fastjson.JSONObject;
import com.lorrovik.alib.networks.commons.BaseResponse;

public class ExampleUploadResponse extends BaseResponse {
    private JSONObject data;

    @Override
    public JSONObject getData() {
        return data;
    }
}
