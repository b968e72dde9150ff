package com.taobao.weex.bridge;

/**
 * Stand-in for the JS callback of the engine under the uni-app host: invoke answers JS once,
 * invokeAndKeepAlive answers and keeps the callback for further answers.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
