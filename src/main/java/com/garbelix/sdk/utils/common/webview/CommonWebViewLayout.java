/*
 * A RelativeLayout that wraps a WebView with a title bar (back button, close button and title), a
 * progress bar, and an error panel with a reload button. loadUrl stores the URL and headers, shows
 * the web content and starts a 30-second timer; if the timer fires, run() stops loading and swaps
 * in the error panel, and a page finish or a main-frame error cancels it first. Page JavaScript
 * reaches native code through JavaScriptHandler, whose listener posts each request to this view's
 * thread to change the title, colors or button visibility. Page events and close clicks go on to
 * an optional WebViewState, and a WebViewProvider supplies the JS interface name and user agent
 * during construction.
 */
package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.sdk.R;
import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * Implements Runnable so that the view itself is the timeout task posted to taskHandler, and
 * OnClickListener so it can handle the back, close and reload buttons by view id.
 */
public class CommonWebViewLayout extends RelativeLayout implements View.OnClickListener, Runnable {

    private String TAG = "CommonWebViewLayout";
    private Context context;

    private RelativeLayout layoutTitle;
    private RelativeLayout layoutWebView;
    private RelativeLayout layoutError;

    private WebView webView;
    private WebViewProvider provider;

    private ImageButton backBtn;
    private ImageButton closeBtn;
    private TextView titleTextView;

    /**
     * The last requested URL and headers, kept so reLoad can repeat the same request; the headers
     * are null after the single-argument loadUrl.
     */
    private String url;
    private Map<String, String> httpHeaders;

    private ProgressBar progressBar;
    private JavaScriptHandler javaScriptHandler;
    private WebViewState webViewState;

    /**
     * Set only from page JavaScript; while true, setBackButtonHidden keeps the back button hidden
     * whatever the history says.
     */
    private boolean isBackButtonHidden = false;
    /**
     * True while the error panel is shown; showErrorView sets it and showWebView clears it, and
     * while it is true the progress callbacks keep the back button hidden.
     */
    private boolean isWebError = false;

    private int backBtnIcon = R.drawable.gpc_a_webview_back_bg;
    private int closeBtnIcon = R.drawable.gpc_a_webview_close_bg;
    private String headerBackgroundColor = "#F1C04B";


    private Button reloadBtn;
    /**
     * Bound to the Looper of the constructing thread, so the timeout run() executes on that
     * thread.
     */
    private Handler taskHandler;

    /**
     * Order matters: initView must find the child views before webViewInit attaches the JavaScript
     * bridge and clients to webView.
     */
    public CommonWebViewLayout(Context context, WebViewProvider provider) {
        super(context);
        this.context = context;
        this.provider = provider;

        initView(context);
        webViewInit(context);
        taskHandler = new Handler(Looper.myLooper());
    }

    private void initView(Context context) {
        inflate(context, R.layout.gpc_a_common_webview, this);

        layoutTitle = findViewById(R.id.webview_rl_title);
        layoutWebView = findViewById(R.id.webview_content);
        layoutError = findViewById(R.id.webview_rl_error);
        webView = findViewById(R.id.webview_web);

        backBtn = findViewById(R.id.webview_btn_back);
        closeBtn = findViewById(R.id.webview_btn_close);
        titleTextView = findViewById(R.id.webview_title);
        progressBar = findViewById(R.id.webview_content_load_progress);
        reloadBtn = findViewById(R.id.webview_btn_reload);

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);

        backBtn.setImageResource(backBtnIcon);
        // Starts hidden; the progress and page-finished callbacks show it once the WebView has
        // history to go back to.
        backBtn.setVisibility(INVISIBLE);
        closeBtn.setImageResource(closeBtnIcon);
        layoutWebView.setBackgroundColor(Color.parseColor(headerBackgroundColor));
    }

    /**
     * The JS flag wins over the argument: after the page calls setNavBarBackButton(true), a later
     * call with isHidden false (history exists) still hides the button.
     */
    private void setBackButtonHidden(boolean isHidden) {
        LogUtils.d(TAG, "setBackButtonHidden isBackButtonHidden:" + isBackButtonHidden + "  ;isHidden:" + isHidden);
        if (isBackButtonHidden) {
            setViewVisibility(backBtn, isBackButtonHidden);
        } else {
            setViewVisibility(backBtn, isHidden);
        }
    }

    /**
     * Hidden means INVISIBLE, not GONE, so the button keeps its space in the title bar.
     */
    private void setViewVisibility(View view, boolean isHidden) {
        LogUtils.d(TAG, "setViewVisibility isHidden:" + isHidden);
        if (isHidden)
            view.setVisibility(INVISIBLE);
        else
            view.setVisibility(VISIBLE);
    }

    private void showErrorView() {
        isWebError = true;
        layoutWebView.setVisibility(GONE);
        layoutError.setVisibility(VISIBLE);
    }

    private void showWebView() {
        isWebError = false;
        layoutWebView.setVisibility(VISIBLE);
        layoutError.setVisibility(GONE);
    }

    private void webViewInit(Context context) {

        // WebView calls JavaScript interface methods on a background thread, so each listener
        // callback below posts its work to this view's thread before touching views.
        javaScriptHandler = new JavaScriptHandler(context, webView);
        javaScriptHandler.setJavaScriptListener(new IJavaScriptOperationListener() {
            @Override
            public void onClose() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewState != null) {
                            webViewState.closeButtonClickListener();
                        }
                    }
                });
            }

            @Override
            public void onSetNavBarBackGround(final String color) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse; that is logged here and the header keeps its current color.
                        try {
                            setHeaderViewBackgroundColor(Color.parseColor(color));
                        } catch (IllegalArgumentException e) {
                            LogUtils.e(TAG, "onSetNavBarBackGround:" + color, e);
                        }
                    }
                });
            }

            @Override
            public void onSetTitle(final String title) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(title);
                    }
                });
            }

            @Override
            public void setNavBarBackButton(final boolean isHidden) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is stored before the call, so it also governs the later
                        // history-based updates from the page clients.
                        isBackButtonHidden = isHidden;
                        LogUtils.d(TAG, "JS setNavBarBackButton isBackButtonHidden:" + isBackButtonHidden + "  ;isHidden:" + isHidden);
                        setBackButtonHidden(isHidden);
                    }
                });

            }

            @Override
            public void setNavBarCloseButton(final boolean isHidden) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "closeBtn setViewVisibility isHidden:" + isHidden);
                        setViewVisibility(closeBtn, isHidden);
                    }
                });
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, an HTTPS page may not load HTTP sub-resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // Exposes the handler's @JavascriptInterface methods to page scripts as a global object
        // whose name the provider gives.
        webView.addJavascriptInterface(javaScriptHandler, provider.getJsName());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUserAgentString(provider.getUserAgent());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page finished within the timeout, so the pending error switch is dropped.
                cancelStopLoadTask();
                LogUtils.i(TAG, "onPageFinished:" + url);
                LogUtils.i(TAG, "onPageFinished Title:" + view.getTitle());
                // Up to API 20 the back button is updated here; newer levels update it from
                // onProgressChanged instead, so each level has exactly one place doing it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack() + " ;isWebError:" + isWebError);
                    setBackButtonHidden(!view.canGoBack() || isWebError);
                }

                if (webViewState != null) {
                    webViewState.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, url);
                if (webViewState != null) {
                    webViewState.shouldOverrideUrlLoading(view, url);
                }
                // Every navigation restarts the 30-second timer, because the earlier pending task
                // is removed before the new one is posted.
                stopLoadIfNeedByTimeout();

                // webViewState's callback cannot change this result; the default lets the WebView
                // load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main-frame load switches to the error panel; failed sub-resources
                // such as images are just logged and forwarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    cancelStopLoadTask();
                    // Blanking the page keeps the WebView's own error page from showing behind the
                    // error panel.
                    view.loadUrl("about:blank");
                    showErrorView();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }
                if (webViewState != null) {
                    webViewState.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error on the main frame stops the timeout but leaves the returned page
                // visible.
                if (request.isForMainFrame()) {
                    cancelStopLoadTask();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }
                if (webViewState != null) {
                    webViewState.onReceivedHttpError(view, request, errorResponse);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value, for example 40, shows it at that
                // level.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                // Above 70 percent, history is usually known, so the back button is shown only if
                // canGoBack is true and no error panel is up.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && newProgress > 70) {
                    LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack() + " ;isWebError:" + isWebError);
                    setBackButtonHidden(!view.canGoBack() || isWebError);
                }
                super.onProgressChanged(view, newProgress);
            }


        });

    }

    /**
     * Removes only the pending timeout (this), not other tasks on the handler.
     */
    public void cancelStopLoadTask() {
        try {
            taskHandler.removeCallbacks(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "cancelStopLoadTask", e);
        }
    }

    public WebView getWebView() {
        return webView;
    }


    /**
     * showWebView runs before the load, so a retry from the error panel clears isWebError and
     * restores the content layout.
     */
    public void loadUrl(String url, Map<String, String> httpHeaders) {
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        this.httpHeaders = httpHeaders;
        showWebView();
        webView.loadUrl(url, httpHeaders);
        stopLoadIfNeedByTimeout();
    }

    public void loadUrl(String url) {
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        this.httpHeaders = null;
        showWebView();
        webView.loadUrl(url);
        stopLoadIfNeedByTimeout();
    }

    @Override
    public void onClick(View v) {
        // Back only steps through WebView history; with no history the click does nothing.
        if (v.getId() == R.id.webview_btn_back) {
            if (webView.canGoBack()) {
                LogUtils.w(TAG, "canGoBack");
                webView.goBack();
            }
        } else if (v.getId() == R.id.webview_btn_close) {
            webViewState.closeButtonClickListener();
        } else if (v.getId() == R.id.webview_btn_reload) {
            reLoad();
        }
    }

    public void reLoad() {
        // Picks the overload by whether headers were given, so a reload repeats the original
        // request headers.
        if (httpHeaders == null) {
            loadUrl(url);
        } else {
            loadUrl(url, httpHeaders);
        }
    }

    // Load timeout: stop loading and show the error page.
    @Override
    public void run() {
        // Reached when no page finish or main-frame error cancelled the task within 30 seconds of
        // the last load or navigation.
        try {
            webView.stopLoading();
            showErrorView();
        } catch (Exception e) {
            LogUtils.e(TAG, "stopLoading", e);
        }
    }

    public void setBackBtnIcon(int backBtnIcon) {
        // The field and the button are both updated, so the new icon shows at once.
        this.backBtnIcon = backBtnIcon;
        backBtn.setImageResource(backBtnIcon);
    }

    public void setCloseBtnIcon(int closeBtnIcon) {
        this.closeBtnIcon = closeBtnIcon;
        closeBtn.setImageResource(closeBtnIcon);
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
        // An unparsable string throws IllegalArgumentException to the caller, after the field has
        // already been assigned.
        setHeaderViewBackgroundColor(Color.parseColor(headerBackgroundColor));
    }

    public void setHeaderViewBackgroundColor(int bgColor) {
        LogUtils.i(TAG, "setHeaderViewBackgroundColor: " + bgColor);
        // The same color is applied to the title bar and, below, to the reload button's
        // background.
        layoutTitle.setBackgroundColor(bgColor);
        //設定shape的幾何形狀

        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setCornerRadius(8);
        drawableNormal.setColor(bgColor);

        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setCornerRadius(8);
        drawablePressed.setColor(bgColor);
        // Alpha runs from 0 to 255, so 95 gives the pressed state roughly 37 percent opacity of
        // the same color.
        drawablePressed.setAlpha(95);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The first matching state wins; "not pressed" comes first, and a pressed button fails
        // that match and falls through to the pressed drawable.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawableNormal);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);

        reloadBtn.setBackground(stateListDrawable);
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }

    }

    public void setWebViewState(WebViewState webViewState) {
        this.webViewState = webViewState;
    }

    /**
     * Called from each load and navigation; removing before posting keeps at most one pending
     * timeout, and 30 * 1000 ms is 30 seconds.
     */
    public void stopLoadIfNeedByTimeout() {
        try {
            taskHandler.removeCallbacks(this);
            taskHandler.postDelayed(this, 30 * 1000);
        } catch (Exception e) {
            LogUtils.e(TAG, "stopLoadByTimeout", e);
        }
    }

    /**
     * Receives page events after this layout has done its own handling; every method returns void,
     * so it cannot veto navigation or stop the error panel.
     */
    public interface WebViewState {

        void shouldOverrideUrlLoading(WebView view, String url);

        void closeButtonClickListener();

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onPageFinished(WebView view, String url);

    }

    /**
     * Read only during construction, so values it returns later do not change the configured
     * WebView.
     */
    public interface WebViewProvider {
        String getUserAgent();

        String getJsName();
    }


}
