/*
 * Headers and params are kept in insertion order, so they go out in the order they were added.
 */
package com.lorrovik.alib.networks.commons;

import com.lorrovik.alib.base.C;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST to base URL + method name with its headers; the params go as a form unless a subclass
 * builds another body. NetWork.request sends it.
 */
public class BaseRequest {
    protected Map<String, String> headersMap = new LinkedHashMap<>();
    protected Map<String, Object> paramsMap = new LinkedHashMap<>();
    /**
     * Defaults to the shared C.network.request_url; setBaseURLString replaces it for this request
     * only.
     */
    private String baseURLString = C.network.request_url;
    /**
     * Joined by plain concatenation, so the base URL or the method name must carry the separating
     * slash; with the empty default the POST goes to the base URL itself.
     */
    private String methodName = "";
    private String loadingContent = "加载中";

    public void addHeader(String key, String value) {
        headersMap.put(key, value);
    }

    public void addParam(String key, Object value) {
        paramsMap.put(key, value);
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setBaseURLString(String baseURLString) {
        this.baseURLString = baseURLString;
    }

    public void setLoadingContent(String loadingContent) {
        this.loadingContent = loadingContent;
    }

    public String getLoadingContent() {
        return loadingContent;
    }

    /**
     * Declared to throw so that subclasses building their own bodies may fail; NetWork turns such
     * a throw into a code_handle_error answer.
     */
    protected Request buildRequest() throws Exception {
        Request.Builder builder = new Request.Builder().url(baseURLString + methodName);
        for (Map.Entry<String, String> header : headersMap.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder.post(buildRequestBody()).build();
    }

    protected RequestBody buildRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> param : paramsMap.entrySet()) {
            // Values become strings by concatenation: null becomes "null", and 5 becomes "5".
            builder.add(param.getKey(), param.getValue() + "");
        }
        return builder.build();
    }
}
