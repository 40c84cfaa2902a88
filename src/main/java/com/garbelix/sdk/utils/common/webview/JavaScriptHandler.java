/*
 * Bridges page JavaScript and native code for one WebView. Methods marked @JavascriptInterface are
 * called by page scripts and either pass through to the registered IJavaScriptOperationListener or
 * open native mail, share or browser screens through utility classes. The unmarked methods work
 * the other way, running script inside the page through javascript: URLs. setJavaScriptListener
 * must be called before the page uses any method that calls the listener.
 */
package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garbelix.util.LogUtils;

public class JavaScriptHandler {

    private String TAG = "JavaScriptHandler";
    private Context context;
    private WebView webView;
    private IJavaScriptOperationListener javaScriptListener;

    public JavaScriptHandler(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public String methodName() {
        return "gpc";
    }

    /**
     * Not annotated, so page scripts cannot call it; native code uses it to run chatList.clear()
     * inside the page.
     */
    public void clearChatList() {
        webView.loadUrl("javascript:chatList.clear()");
    }

    @JavascriptInterface
    public void closeView() {
        LogUtils.i(TAG, "closeView(Javascript)");
        // This runs on the WebView's JavaScript thread, so the listener must move any view work to
        // the UI thread itself.
        javaScriptListener.onClose();
    }

    public void goBack() {
        webView.loadUrl("javascript:localHistory.goBack()");
    }

    public void onClose() {
        webView.loadUrl("javascript:onClose()");
    }

    @JavascriptInterface
    public void openNativeWeb(String url) {
        LogUtils.i(TAG, "web(Javascript) url:" + url);
        // The URL comes straight from the page script and is passed on unchanged.
        WebViewUtils.showURL(context, url);
    }

    @JavascriptInterface
    public void sendMail(String email, String subject, String body, String sender) {
        LogUtils.i(TAG, "sendMail(Javascript) ");
        // The sender argument is accepted from JavaScript but is not passed on.
        EmailUtils.sendEmailWithAllApps(context, email, subject, body);
    }

    public void setJavaScriptListener(IJavaScriptOperationListener javaScriptListener) {
        this.javaScriptListener = javaScriptListener;
    }

    @JavascriptInterface
    public void setNavBarBackButton(boolean isHidden) {
        LogUtils.i(TAG, "setNavBarBackButton(Javascript) " + isHidden);
        javaScriptListener.setNavBarBackButton(isHidden);
    }

    @JavascriptInterface
    public void setNavBarBackGround(String color) {
        LogUtils.i(TAG, "setNavBarBackGround:" + color);
        javaScriptListener.onSetNavBarBackGround(color);
    }

    @JavascriptInterface
    public void setNavBarCloseButton(boolean isHidden) {
        LogUtils.i(TAG, "setNavBarCloseButton(Javascript)");
        javaScriptListener.setNavBarCloseButton(isHidden);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        LogUtils.i(TAG, "setTitle(Javascript)" + title);
        javaScriptListener.onSetTitle(title);
    }

    @JavascriptInterface
    public void share(String type, String title, String message, String url) {
        LogUtils.i(TAG, "share(Javascript)");
        // The url is appended after a newline only when it is non-empty; for example, message "Hi"
        // with url "u" gives "Hi\nu", and an empty or null url gives just "Hi".
        ShareUtils.share(context, type, title, TextUtils.isEmpty(url) ? message : message + "\n" + url);
    }
}
