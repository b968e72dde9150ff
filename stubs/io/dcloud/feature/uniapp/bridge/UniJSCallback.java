package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

/**
 * Stand-in for the uni-app host's JS callback type (DCloud's runtime): the host hands one to a
 * module method for each JS function argument.
 */
public interface UniJSCallback extends JSCallback {
}
