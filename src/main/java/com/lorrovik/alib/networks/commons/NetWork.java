/*
 * Uses one OkHttpClient with a 15 s connect timeout and a 30 s read timeout. request may show the
 * shared loading dialog, then builds the OkHttp request and enqueues it. The body is parsed with
 * fastjson. answer posts the result to the main thread, hides the loading dialog, then calls
 * success or fail. Failures at any stage become a response of the expected class through
 * errorResponse.
 */
package com.lorrovik.alib.networks.commons;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.lorrovik.alib.base.C;
import com.lorrovik.alib.networks.dialog.NetLoading;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request off the main thread and answers on it. The answer is parsed into the response
 * class named after the request (x.request.FooRequest gives x.response.FooResponse, else
 * BaseResponse): code C.network.code_success reaches success, any other code fail, and a request
 * that can't be sent or parsed reaches fail with code_handle_error.
 */
public class NetWork {
    /**
     * Shared across the app, so a show elsewhere replaces the dialog of a pending request, and the
     * hide here closes whichever dialog is showing.
     */
    public static final NetLoading netLoading = NetLoading.getInstance();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnResponse {
        void onResponse(BaseResponse response);
    }

    public static void request(Activity activity, BaseRequest request, OnResponse success, OnResponse fail, boolean showLoading) {
        // Resolved before sending so that error answers also use the request's response class.
        Class<? extends BaseResponse> responseClass = responseClassOf(request);
        if (showLoading) {
            netLoading.show(activity, request.getLoadingContent());
        }
        Request okRequest;
        try {
            okRequest = request.buildRequest();
        } catch (Throwable e) {
            // Even a request that cannot be built answers through the main handler, so callbacks
            // always run later on the main thread, never inside this call.
            answer(errorResponse(responseClass, e), success, fail, showLoading);
            return;
        }
        client.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(errorResponse(responseClass, e), success, fail, showLoading);
            }

            @Override
            public void onResponse(Call call, Response response) {
                BaseResponse result;
                try {
                    String body = response.body().string();
                    Log.d("network", okRequest.url() + " -> " + body);
                    // SupportNonPublicField lets fastjson fill private fields, such as
                    // BaseResponse.data, which has no setter.
                    result = JSON.parseObject(body, responseClass, Feature.SupportNonPublicField);
                    // A null parse result, such as from an empty body, is turned into an error
                    // here; otherwise answer would fail when it reads the code.
                    if (result == null) {
                        throw new IOException("empty answer, http " + response.code());
                    }
                } catch (Throwable e) {
                    result = errorResponse(responseClass, e);
                } finally {
                    // Closed in finally so the connection is released even when reading or parsing
                    // fails.
                    response.close();
                }
                answer(result, success, fail, showLoading);
            }
        });
    }

    private static void answer(BaseResponse response, OnResponse success, OnResponse fail, boolean showLoading) {
        mainHandler.post(() -> {
            if (showLoading) {
                netLoading.hide();
            }
            // The equals is called on the constant, so a null code goes to fail instead of
            // throwing.
            OnResponse target = C.network.code_success.equals(response.getCode()) ? success : fail;
            if (target != null) {
                target.onResponse(response);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends BaseResponse> responseClassOf(BaseRequest request) {
        String name = request.getClass().getName();
        if (name.endsWith("Request")) {
            // Example: a.b.request.LoginRequest becomes a.b.response.LoginResponse; a name without
            // a .request. segment only has its suffix swapped.
            name = name.replace(".request.", ".response.");
            name = name.substring(0, name.length() - "Request".length()) + "Response";
            try {
                // Loaded with the request's own class loader; a missing class, or one that is not
                // a BaseResponse, falls back to BaseResponse.
                Class<?> cls = Class.forName(name, true, request.getClass().getClassLoader());
                if (BaseResponse.class.isAssignableFrom(cls)) {
                    return (Class<? extends BaseResponse>) cls;
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        return BaseResponse.class;
    }

    private static BaseResponse errorResponse(Class<? extends BaseResponse> responseClass, Throwable e) {
        Log.e("network", "request failed", e);
        BaseResponse response;
        try {
            // Needs an accessible no-arg constructor; if there is none, a plain BaseResponse is
            // returned instead.
            response = responseClass.newInstance();
        } catch (Throwable t) {
            response = new BaseResponse();
        }
        response.setCode(C.network.code_handle_error);
        // msg holds the exception's toString, which is the class name plus the message.
        response.setMsg(String.valueOf(e));
        return response;
    }
}
