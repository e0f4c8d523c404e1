/*
 * Base for signed JSON POST requests. requestData signs first: collectParams reflects over the
 * request parameter object, gathers its annotated non-empty values into a sorted map and mirrors
 * them into jsonBody. signParams joins these into one string, and appendSignature hashes it into
 * sign, which is also stored in jsonBody. After the start callback and the online check, the body
 * is wrapped under the action name and the URL is formatted with the action name and sign. The
 * response then goes to the inherited parse and error handlers.
 */
package app.net.core;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.TreeMap;

import app.net.api.ToolSearchRequest;
import app.net.api.ApiClient;
import app.net.api.UploadConfig;
import app.core.common.net.RequestCallback;
import app.security.cipher.NetworkHelper;
import app.security.cipher.Md5Utils;
import app.core.common.StringDecoder;

import org.json.JSONObject;

public abstract class BaseRequest<T> extends BaseResponseHandler<T> {
    private static final String EMPTY = "";
    public JSONObject jsonBody;
    public String requestBody;
    public ToolSearchRequest requestParams;

    public BaseRequest() {
        this.requestParams = new ToolSearchRequest();
        this.jsonBody = new JSONObject();
    }

    @Override
    public void requestData() {
        // Cleared at the start of every call, including calls that return early below.
        this.loading = false;
        // Signing runs before the abort and network checks, so jsonBody and sign are filled even
        // when no request is sent.
        signParams();
        CallbackHelper.dispatchStart(this.listener);
        if (shouldAbort()) {
            return;
        }
        if (!NetworkHelper.getInstance().isOnline()) {
            // Being offline is reported with code -2, while transport errors in postRequest use
            // -1.
            onError(-2, StringDecoder.decode(new byte[0], new byte[0]));
            return;
        }
        String uploadUrl = getUrl();
        JSONObject requestJson = new JSONObject();
        try {
            // A failure to wrap the body is only logged, so the request is still sent with
            // whatever requestJson holds.
            requestJson.put(getActionName(), this.jsonBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.requestBody = requestJson.toString();
        // The upload URL is used as a format pattern, filled with the action name and then the
        // signature.
        String realUrl = String.format(uploadUrl, getActionName(), this.sign);
        postRequest(realUrl);
    }

    public String getUrl() {
        return UploadConfig.getFullUploadUrl();
    }

    // Collects non-static fields annotated with @JSONField; non-final ones also go into the JSON body.
    public TreeMap<String, String> collectParams() throws Exception {
        // TreeMap keeps keys in ascending order, so the signed string does not depend on the order
        // in which fields are declared.
        TreeMap<String, String> kvs = new TreeMap<>();
        Field[] declaredFields = this.requestParams.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            boolean isStatic = Modifier.isStatic(field.getModifiers());
            if (!isStatic) {
                field.setAccessible(true);
                Object valObj = field.get(this.requestParams);
                // Null and empty values are skipped, so they are neither signed nor sent.
                if (valObj != null && !TextUtils.isEmpty(valObj.toString())) {
                    JSONField anno = field.getAnnotation(JSONField.class);
                    if (anno != null) {
                        String key = anno.name();
                        kvs.put(key, valObj.toString());
                        boolean isFinal = Modifier.isFinal(field.getModifiers());
                        if (!isFinal) {
                            this.jsonBody.put(key, valObj);
                        }
                    }
                }
            }
        }
        return kvs;
    }

    public void signParams() {
        try {
            TreeMap<String, String> kvs = collectParams();
            StringBuilder signParams = new StringBuilder();
            for (String key : kvs.keySet()) {
                // Each entry is written as the key, a decoded string, the value, and another
                // decoded string, in ascending key order.
                signParams.append(key).append(StringDecoder.decode(new byte[0], new byte[0])).append(kvs.get(key)).append(StringDecoder.decode(new byte[0], new byte[0]));
            }
            appendSignature(signParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Type getBeanType() {
        // The concrete subclass's generic superclass carries T, which ApiClient wraps into the
        // full result type used for parsing.
        Type type = getClass().getGenericSuperclass();
        return ApiClient.getInstance().wrapResultType(type);
    }

    // The signature is the MD5 of the sorted parameters followed by the action name.
    public void appendSignature(StringBuilder signBuilder) throws Exception {
        signBuilder.append(getActionName()).append(StringDecoder.decode(new byte[0], new byte[0])).append(StringDecoder.decode(new byte[0], new byte[0]));
        this.sign = Md5Utils.md5FromString(signBuilder.toString());
        this.jsonBody.put(StringDecoder.decode(new byte[0], new byte[0]), this.sign);
    }

    public void postRequest(String url) {
        ApiClient.getInstance().postWithHeader(url, this.requestBody, new RequestCallback() {
            @Override
            public void onError(int code, String error) {
                // The transport's code and message are dropped and replaced by -1 and a fixed
                // decoded message.
                BaseRequest.this.onError(-1, StringDecoder.decode(new byte[0], new byte[0]));
            }

            @Override
            public void onSuccess(String result) {
                BaseRequest.this.parseJsonResponse(result);
            }
        });
    }
}
