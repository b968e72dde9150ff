/*
 * Requests the /example/url method with a single param1 parameter and the inherited token header.
 */
package cn.obtafen.wanyuanyun.network.request;

import cn.obtafen.wanyuanyun.network.base.AppBaseRequest;

public class ExampleRequest extends AppBaseRequest {
    public ExampleRequest() {
        setMethodName("/example/url");

        addParam("param1", "");
    }
}
