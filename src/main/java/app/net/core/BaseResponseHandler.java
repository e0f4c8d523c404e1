package app.net.core;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;

import app.common.core.data.response.base.ApiResponse;

/**
 * Runs a request and hands its answer, {code, msg, data} read into {@link #getBeanType()}, to the listener
 * on the main thread: code {@link #CODE_SUCCESS} goes to onSuccess, any other to onFailure.
 */
public abstract class BaseResponseHandler<T> {
    public static final int CODE_SUCCESS = 200;

    public Listener<T> listener;
    public boolean loading;
    public String sign;

    public abstract void requestData();

    public abstract String getActionName();

    public abstract Type getBeanType();

    public void setCallback(Listener<T> listener) {
        this.listener = listener;
    }

    public void execute() {
        requestData();
    }

    public boolean shouldAbort() {
        return false;
    }

    public void parseJsonResponse(String json) {
        ApiResponse<T> bean;
        try {
            bean = JSON.parseObject(json, getBeanType());
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        if (bean == null) {
            onError(-1, "数据解析失败");
        } else if (bean.code == CODE_SUCCESS) {
            CallbackHelper.dispatchSuccessOnMain(listener, bean);
        } else {
            CallbackHelper.dispatchError(listener, bean);
        }
    }

    public void onError(int code, String msg) {
        ApiResponse<T> bean = new ApiResponse<>();
        bean.code = code;
        bean.msg = msg;
        CallbackHelper.dispatchError(listener, bean);
    }
}
