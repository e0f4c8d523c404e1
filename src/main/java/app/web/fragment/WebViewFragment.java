/*
 * Shows a web page inside a fragment. launch builds an Intent that carries the URL and opens this
 * fragment in a floating or transparent host, initData loads that URL from the presenter, and
 * setupView configures the WebView and installs both clients. The clients forward load events to
 * overridable hooks, so subclasses can change behaviour without replacing the clients. currentUrl
 * is shared state: the page start and finish callbacks write it, and handleHttpError reads it to
 * tell main-page failures from subresource failures. Scripts go through evaluateScript, which
 * moves to the main thread, and onDestroy clears cookies and destroys the view.
 */
package app.web.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralrivia.cctool.activity.BaseForFloatingActivity;
import com.ralrivia.cctool.activity.TransparentActivity;
import com.ralrivia.danke.R;

import app.core.common.StringDecoder;
import app.args.ArgsModel;
import app.navigation.IntentLauncher;
import app.core.common.fragment.base.BaseFragment;

/**
 * 网页展示页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends BaseFragment<ArgsModel> {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    /**
     * setupView assigns this view and onDestroy sets it to null, which is why evaluateScript
     * checks it before use.
     */
    public WebView webView;
    /**
     * Holds the last URL reported by onPageStarted or onPageFinished and stays null until the
     * first page starts.
     */
    private String currentUrl;
    private TextView backButton;

    /**
     * The floating flag picks the host activity. The URL and a false flag go in under decoded
     * keys, and the intent is passed to IntentLauncher together with this fragment's class.
     */
    public static void launch(Context context, String url, boolean floating) {
        Intent intent = new Intent();
        intent.setClass(context, floating ? BaseForFloatingActivity.class : TransparentActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        IntentLauncher.launchWithIntent(context, WebViewFragment.class, intent);
    }

    /**
     * Launches without floating, so TransparentActivity is the host.
     */
    public static void launch(Context context, String url) {
        launch(context, url, false);
    }

    @Override
    public boolean isWebContent(){
        return true;
    }

    /**
     * loadUrl dereferences webView, so this step depends on setupView having assigned it first.
     */
    @Override
    public void initData() {
        super.initData();
        // 加载地址
        loadUrl(presenter.getSecondArg());
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_webview;
    }

    /**
     * Kept as a field once setupView has fetched it; subclasses receive it through
     * configureWebSettings.
     */
    private WebSettings webSettings;

    @Override
    public String getPageName() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public void setupView(LayoutInflater inflater, View self) {
        super.setupView(inflater, self);
        backButton = self.findViewById(R.id.fragment_back);
        // The in-page back button is hidden when the presenter reports a title and shown
        // otherwise.
        backButton.setVisibility(presenter.getHasTitle() ? View.GONE : View.VISIBLE);
        webView = self.findViewById(R.id.layout_webview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Gives the renderer bound priority; because the second argument is true, that
            // priority is dropped while the view is not visible.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }
        webSettings = webView.getSettings();

        // Content and file URLs may load, but scripts in file pages may not read other files or
        // other origins.
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Remote debugging of page contents is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages never load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        //是否使用js打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //关闭webview中缓存
        webSettings.setAppCacheEnabled(false);
        // LOAD_DEFAULT follows the normal HTTP cache rules; only the old application cache is
        // switched off.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


        //设置自适应屏幕，两者合用
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);

        //缩放比例 1
        webSettings.setTextZoom(100);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // This subclass hook runs after the defaults above, so its choices override them. It runs
        // before SINGLE_COLUMN is set, so that one setting cannot be changed here.
        this.configureWebSettings(webSettings);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // onLoadResource is only a notification, so returning early skips the base handler
                // without stopping the resource from loading.
                if (interceptResource(view, url)) {
                    return;
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // currentUrl is set on both start and finish, so it tracks the latest main-frame
                // URL that handleHttpError compares against.
                WebViewFragment.this.currentUrl = url;
                WebViewFragment.this.onPageLoaded(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewFragment.this.currentUrl = url;
                WebViewFragment.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Whether to show the error view is left to onReceivedErrorPage, so subclasses can
                // widen or narrow the rule.
                WebViewFragment.this.onReceivedErrorPage(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                WebViewFragment.this.handleHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
                // backToSafety exists only from API 27; passing true also reports the hit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    // 网站存在安全风险，选择"回到安全页"
                    callback.backToSafety(true);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning null tells WebView to fetch the request itself, so a true result here
                // does not supply a replacement response.
                if(interceptRequest(view, request)){
                    return null;
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops WebView from loading the URL itself.
                if (shouldOverrideUrl(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // The default implementation of this overload delegates to the String overload, so
                // shouldOverrideUrl is still consulted on newer API levels.
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each title received goes to checkErrorTitle, which acts only below API 23.
                checkErrorTitle(view, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

                super.onShowCustomView(view, callback);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {

                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public boolean onBackPressed(){
        // Steps back through WebView history first and consumes the press. With no history, it
        // finishes the host activity and returns false.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        activity.finish();
        return false;
    }

    /**
     * WebView calls must happen on the main thread, so from another thread the runnable is posted,
     * and on the main thread it runs at once. Below API 19 the script goes to loadUrl and needs
     * the javascript: form; the callback is then never called. From API 19 on, evaluateJavascript
     * is used, and a no-op callback stands in for null.
     */
    public void evaluateScript(final String script, final ValueCallback valueCallback) {
        // run on the ui thread
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed by the time a posted runnable runs.
                if (null == webView) {
                    return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl(script);
                } else {
                    ValueCallback actualCallback;
                    if (valueCallback == null) {
                        actualCallback = new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {

                            }
                        };
                    } else {
                        actualCallback = valueCallback;
                    }
                    webView.evaluateJavascript(script, actualCallback);
                }
            }
        };
        if (Looper.getMainLooper() != Looper.myLooper()) {
            postToMainThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * CookieManager is shared by every WebView in the app, so this removes all of its cookies, not
     * only this page's.
     */
    public void clearCookies() {
        // 清理cookie
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Empty hook for subclasses; setupView calls it between the default settings and the layout
     * algorithm.
     */
    public void configureWebSettings(WebSettings webSettings){
    }

    /**
     * Any other error code leaves the WebView's own content in place.
     */
    public void onReceivedErrorPage(WebView view, int code, String description, String failingUrl) {
        // -2 域名解析失败，-6 连接失败，-8 超时
        if (code == -2 || code == -6 || code == -8) {
            showErrorView();
        }
    }

    // 页面资源
    public boolean interceptResource(WebView view, String url) {
        return false;
    }

    // 页面请求
    public boolean interceptRequest(WebView view, WebResourceRequest request){
        return false;
    }

    // 页面开始
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    // 页面跳转
    public boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    // 页面完成
    public void onPageLoaded(WebView view, String url) {
        // This default hides the loading indicator, so an override that skips super leaves the
        // indicator showing.
        hideLoading();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only a 404 or 500 on the page URL itself shows the error view. For example, a page whose
        // icon returns 404 does not, because the icon URL differs from currentUrl.
        int statusCode = errorResponse.getStatusCode();
        if (request.getUrl().toString().equals(currentUrl) && (404 == statusCode || 500 == statusCode)) {
            showErrorView();
        }
    }

    private void checkErrorTitle(WebView view, String message) {
        // Title matching runs only below API 23; if the title contains any of three decoded
        // markers, the error view is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
        if (message.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || message.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || message.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            showErrorView();
        }
    }

    /**
     * Requires webView to be assigned; callers and subclasses navigate the same view through this.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Cookies are cleared on every destroy, so none persist to the next time this page opens.
        // The view is blanked, emptied of children, stopped and destroyed, then set to null so
        // later evaluateScript calls return early.
        super.onDestroy();
        clearCookies();
        if (webView != null) {
            webView.loadUrl("");
            webView.removeAllViews();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Runs a script without a callback, so any result is discarded.
     */
    public void runScript(String script) {
        evaluateScript(script, null);
    }

    /**
     * The in-page back button closes the page directly, rather than stepping back through history
     * as onBackPressed does.
     */
    private void onBackClick(View v) {
        finishPage();
    }

}
