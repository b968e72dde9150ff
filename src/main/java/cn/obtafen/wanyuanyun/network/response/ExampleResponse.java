package cn.obtafen.wanyuanyun.network.response;

import com.lorrovik.alib.networks.commons.BaseResponse;

/**
 * The answer to ExampleRequest.
 */
public class ExampleResponse extends BaseResponse {
}
