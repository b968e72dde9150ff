/*
 * Adds an x-access-token header to every request built through this class, then lets the library's
 * BaseRequest build it.
 */
package cn.obtafen.wanyuanyun.network.base;

import com.lorrovik.alib.networks.commons.BaseRequest;

import okhttp3.Request;

public class AppBaseRequest extends BaseRequest {
    @Override
    protected Request buildRequest() throws Exception {
        addHeader("x-access-token", "");
        return super.buildRequest();
    }
}
