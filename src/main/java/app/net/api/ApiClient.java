/*
 * Singleton wrapper around OkHttp that sends form POSTs and GETs asynchronously and hands each
 * response body, as a String, to a RequestCallback. Two clients share the same 20-second timeouts.
 * The constructor builds client, which runs every request through an interceptor that lets the
 * current HeaderListener edit it. plainClient is created on first use and sends requests
 * unchanged. A listener set with setHeaderListener affects only requests sent afterwards. The
 * wrap*Type methods build generic Type objects around ApiResponse for parsing responses.
 */
package app.net.api;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import app.core.common.StringDecoder;
import app.core.common.net.RequestCallback;
import app.common.core.data.response.base.ApiResponse;
import app.common.core.data.response.base.ApiWrapper;
import app.core.common.reflect.type.ParameterizedTypeImpl;
import app.util.log.LogUtil;

public class ApiClient {
    /**
     * All three timeouts are in seconds.
     */
    public static final int CONNECT_TIMEOUT = 20;
    private static OkHttpClient client = null;
    /**
     * Name of the single form field postForm sends.
     */
    private static final String formKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final MediaType MEDIA_TYPE = MediaType.parse(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final int READ_TIMEOUT = 20;
    private static final String TAG = ApiClient.class.getSimpleName();
    public static final int WRITE_TIMEOUT = 20;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile ApiClient instance = null;
    private static OkHttpClient plainClient = null;
    private HeaderListener headerListener;

    /**
     * Called once per request on a copy of that request's builder, from inside OkHttp's
     * interceptor chain.
     */
    public interface HeaderListener {
        void applyHeaders(Request.Builder builder);
    }

    private ApiClient() {
        // client is static but assigned here, and getInstance constructs only one instance.
        client = createClient();
    }

    public static void init() {
    }

    /**
     * includeHeader picks the intercepted client, while false sends through plainClient with no
     * headers added.
     */
    private void enqueueRequest(Request request, boolean includeHeader, final RequestCallback callback) {
        (includeHeader ? client.newCall(request) : getPlainCall(request)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Network failures reach the callback as code -1 with a fixed decoded message,
                    // and the IOException is not passed on.
                    callback.onError(-1, StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (callback != null) {
                        // Every response that reaches onResponse goes to onSuccess, whatever its
                        // status code, decoded with the platform default charset. Failing to read
                        // the body falls through to onError below.
                        callback.onSuccess(new String(response.body().bytes()));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(-1, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                }
            }
        });
    }

    private Call buildGetCall(String url) {
        // Shares the lazily built plainClient with getPlainCall, so neither path runs the header
        // interceptor.
        if (plainClient == null) {
            plainClient = new OkHttpClient.Builder().readTimeout(READ_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).build();
        }
        return plainClient.newCall(new Request.Builder().url(url).build());
    }

    public static ApiClient getInstance() {
        // The first check skips locking once the instance exists, and the second check stops two
        // racing threads from both constructing it.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private OkHttpClient createClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE keeps the logging interceptor in the chain but logs nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                // The listener is read when each request runs, not when the client is built.
                if (headerListener != null) {
                    headerListener.applyHeaders(builder);
                }
                return chain.proceed(builder.build());
            }
        }).addInterceptor(logging).readTimeout(READ_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).build();
    }

    public void postForm(String url, String formValue, boolean includeHeader, final RequestCallback callback) {
        LogUtil.logArgs(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        LogUtil.logArgs(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), formValue);
        // Sends a form body with exactly one field, formKey mapped to formValue.
        postBody(url, new FormBody.Builder().add(formKey, formValue).build(), includeHeader, callback);
    }

    // ApiResult<T> for the type arguments of the given parameterized type
    public Type wrapResultType(final Type type) {
        Class resultClass = ApiResponse.class;
        // The argument must be a ParameterizedType, or the cast throws ClassCastException. For a
        // type Foo<User>, the arguments [User] become ApiResponse<User>.
        Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
        return new ParameterizedTypeImpl(resultClass, actualTypeArguments) {
        };
    }

    // ApiResult<List<T>>
    public Type wrapListResultType(final Type type) {
        Class resultClass = ApiResponse.class;
        Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
        // For Foo<User>, this builds ApiResponse<List<User>>.
        return new ParameterizedTypeImpl(resultClass, new ParameterizedTypeImpl(List.class, actualTypeArguments) {
        }) {
        };
    }

    public Call getPlainCall(Request request) {
        if (plainClient == null) {
            plainClient = new OkHttpClient.Builder().readTimeout(READ_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).build();
        }
        return plainClient.newCall(request);
    }

    public void postWithHeader(String url, String formValue, RequestCallback callback) {
        postForm(url, formValue, true, callback);
    }

    public void setHeaderListener(HeaderListener listener) {
        this.headerListener = listener;
    }

    public void postBody(String url, RequestBody body, boolean includeHeader, RequestCallback callback) {
        enqueueRequest(new Request.Builder().url(url).post(body).build(), includeHeader, callback);
    }

    // ApiResult<PageResult<T>>
    public Type wrapApiType(final Type type) {
        Class resultClass = ApiResponse.class;
        Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
        // For Foo<User>, this builds ApiResponse<ApiWrapper<User>>.
        return new ParameterizedTypeImpl(resultClass, new ParameterizedTypeImpl(ApiWrapper.class, actualTypeArguments) {
        }) {
        };
    }

    public void getWithCharset(String url, final String charset, final RequestCallback callback) {
        buildGetCall(url).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(-1, StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An unsupported charset name throws here and reaches onError through the
                    // catch below, like a body read failure.
                    String result = new String(response.body().bytes(), charset);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(-1, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                }
            }
        });
    }

    public void get(String url, RequestCallback callback) {
        // Decodes the body with the platform default charset.
        getWithCharset(url, Charset.defaultCharset().name(), callback);
    }
}
