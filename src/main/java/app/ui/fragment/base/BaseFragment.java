/*
 * Holds a presenter's shared state and helpers outside any Android Fragment class: a Context, a
 * view of type M, a Handler and a key restored from a saved Bundle. Callers set the context, view
 * and handler through the setters before use, because getString, getResources and the handler
 * methods rely on them. Static checks test whether an ApiResponse carries data or a non-empty
 * list, and empty hooks let subclasses react to lifecycle events.
 */
package app.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import java.io.Serializable;
import java.util.List;

import app.core.common.StringDecoder;
import app.common.core.data.response.base.ApiResponse;
import app.common.core.data.response.base.ApiWrapper;
import app.util.log.HandlerUtil;
import app.common.core.view.base.PresenterContract;

public class BaseFragment<M extends PresenterContract> {

    /**
     * Null until setContext is called, so getString and getResources would throw before then.
     */
    public Context context = null;

    public M view = null;

    public Bundle savedState = null;

    /**
     * HandlerUtil receives this handler in runOnUiThread, postDelayed and removeAllCallbacks, so
     * call setHandler first.
     */
    public Handler handler = null;

    public String key = "";

    public String getKey() {
        return key;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void runOnUiThread(Runnable task) {
        HandlerUtil.post(handler, task);
    }

    /**
     * True only when both the response and its data are non-null; an empty list in data still
     * counts as valid.
     */
    public static boolean isBeanValid(ApiResponse<? extends Object> bean) {
        return bean != null && bean.data != null;
    }

    public static <T> boolean isListNotEmpty(List<T> bean) {
        return bean != null && !bean.isEmpty();
    }

    public String getString(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Returns false for a null response, null data or null list, and true for a list of one item.
     */
    public static <T> boolean isNestedBeanListNotEmpty(ApiResponse<ApiWrapper<T>> bean) {
        if (bean != null) {
            ApiWrapper<T> wrapper = bean.data;
            if (wrapper != null && wrapper.list != null) {
                return !wrapper.list.isEmpty();
            }
        }
        return false;
    }

    public void removeAllCallbacks() {
        HandlerUtil.removeAll(handler);
    }

    public static <T> boolean isBeanListNotEmpty(ApiResponse<List<T>> bean) {
        if (bean != null) {
            List<T> list = bean.data;
            if (list != null) {
                return !list.isEmpty();
            }
        }
        return false;
    }

    /**
     * Does nothing when the context is not an Activity, such as an application context.
     */
    public void finishHostActivity() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static boolean isSerializableBeanValid(ApiResponse<? extends Serializable> bean) {
        return bean != null && bean.data != null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void postDelayed(Runnable task, long delayTime) {
        HandlerUtil.postDelayed(handler, task, delayTime);
    }

    /**
     * The Bundle must be non-null because setClassLoader is called on it, and the class loader is
     * set before any read so that app classes stored in the Bundle can be unmarshalled.
     */
    public void restoreState(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        savedInstanceState.setClassLoader(getClass().getClassLoader());
        key = savedState.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
    }

    public static <T> boolean isBeanItemsNotEmpty(ApiWrapper<T> bean) {
        if (bean != null) {
            if (bean.list != null) {
                return !bean.list.isEmpty();
            }
        }
        return false;
    }

    public Resources getResources(){
        return context.getResources();
    }

    public void setView(M view) {
        this.view = view;
    }

    public void onInit() {
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onArgumentsSet(Bundle args) {
    }

    public void onRelease() {
    }

    public void onLazyLoad() {

    }

}
