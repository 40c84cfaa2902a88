/*
 * Tests CommonWebViewLayout under Robolectric through its WebView's shadow. The page side is
 * driven by calling the JavaScriptHandler the layout registers under the provider's name, and the
 * browser side by calling the registered WebChromeClient and WebViewClient directly. setUp builds
 * the layout inside an activity, and the native-call test builds a second one on the application
 * context. idle advances main-looper time, which runs posted work and the load timeout, and
 * setState supplies a proxy WebViewState that counts close requests.
 */
package com.garbelix.sdk.utils.common.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelix.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewLayoutTest {

    private static final String URL = "https://example.com/help";
    private static final Map<String, String> HEADERS = Collections.singletonMap("token", "t1");

    private CommonWebViewLayout layout;
    private WebView web;
    private ShadowWebView shadowWeb;
    /**
     * Incremented by the setState proxy each time the layout calls closeButtonClickListener.
     */
    private int closed;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(create(activity));
    }

    /**
     * Replaces layout, web and shadowWeb, so every helper after this acts on the newest layout.
     */
    private CommonWebViewLayout create(Context context) {
        layout = new CommonWebViewLayout(context, new CommonWebViewLayout.WebViewProvider() {
            public String getUserAgent() { return "agent"; }
            // js() looks up the registered interface by this name.
            public String getJsName() { return "gpc"; }
        });
        web = layout.getWebView();
        shadowWeb = shadowOf(web);
        return layout;
    }

    private JavaScriptHandler js() {
        return (JavaScriptHandler) shadowWeb.getJavascriptInterface("gpc");
    }

    private void setState() {
        // Every WebViewState method except closeButtonClickListener gets null from this proxy.
        layout.setWebViewState((CommonWebViewLayout.WebViewState) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CommonWebViewLayout.WebViewState.class},
                (p, m, a) -> m.getName().equals("closeButtonClickListener") ? closed++ : null));
    }

    private <T extends View> T view(int id) {
        return layout.findViewById(id);
    }

    private void assertErrorShown(boolean shown) {
        // Content and error view are expected to swap, so exactly one of them is visible.
        assertEquals(shown ? View.GONE : View.VISIBLE, view(R.id.webview_content).getVisibility());
        assertEquals(shown ? View.VISIBLE : View.GONE, view(R.id.webview_rl_error).getVisibility());
    }

    private void progress(int percent) {
        shadowWeb.getWebChromeClient().onProgressChanged(web, percent);
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent chosen(int newTask, String action, String subject, String text) {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(newTask, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        assertEquals(subject, intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
        return intent;
    }

    @Test
    public void loadUrlShowsPageUnderTitleBarWithProgress() {
        assertErrorShown(false);
        // The title bar's color before any page sets one.
        assertEquals(0xFFF1C04B, ((ColorDrawable) view(R.id.webview_rl_title).getBackground()).getColor());
        layout.loadUrl(URL, HEADERS);
        assertEquals(URL, shadowWeb.getLastLoadedUrl());
        assertEquals(HEADERS, shadowWeb.getLastAdditionalHttpHeaders());
        // Mixed content is expected to be refused once a URL is loaded.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        ProgressBar progress = view(R.id.webview_content_load_progress);
        // Below 100 the bar shows the given value; at 100 it is hidden.
        progress(40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        progress(100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pageSetsTitleBarAndClosesView() {
        setState();
        js().setTitle("Help");
        // The invalid string is expected to be ignored, so "#123456" sets the background, which
        // reads back as 0xFF123456 with full alpha added.
        js().setNavBarBackGround("not a color");
        js().setNavBarBackGround("#123456");
        // true is expected to hide the close button as INVISIBLE rather than GONE.
        js().setNavBarCloseButton(true);
        js().closeView();
        // idle(0) runs the work these handler calls left on the main looper before the assertions
        // read the views.
        idle(0);
        assertEquals("Help", ((TextView) view(R.id.webview_title)).getText().toString());
        assertEquals(0xFF123456, ((ColorDrawable) view(R.id.webview_rl_title).getBackground()).getColor());
        assertEquals(View.INVISIBLE, view(R.id.webview_btn_close).getVisibility());
        assertEquals(1, closed);
    }

    @Test
    public void titleBarButtonsGoBackAndCloseUnlessPageHidBack() {
        shadowWeb.setCanGoBack(true);
        // The back button is checked after a finished progress update with canGoBack true.
        progress(100);
        assertEquals(View.VISIBLE, view(R.id.webview_btn_back).getVisibility());
        view(R.id.webview_btn_back).performClick();
        assertEquals(1, shadowWeb.getGoBackInvocations());

        setState();
        view(R.id.webview_btn_close).performClick();
        assertEquals(1, closed);

        // Once the page hides back, a later progress update is expected to keep the button
        // INVISIBLE even though the WebView can still go back.
        js().setNavBarBackButton(true);
        idle(0);
        progress(100);
        assertEquals(View.INVISIBLE, view(R.id.webview_btn_back).getVisibility());
    }

    @Test
    public void mainFrameErrorShowsErrorViewAndReloadLoadsUrlAgain() {
        layout.loadUrl(URL, HEADERS);
        // A subresource error leaves the content shown. Only a main-frame error shows the error
        // view and loads about:blank.
        error(false);
        assertErrorShown(false);
        error(true);
        assertErrorShown(true);
        assertEquals("about:blank", shadowWeb.getLastLoadedUrl());

        Button reload = view(R.id.webview_btn_reload);
        assertTrue(reload.getText().length() > 0);
        // Reload is expected to load the last URL again with its original headers and hide the
        // error view.
        reload.performClick();
        assertEquals(URL, shadowWeb.getLastLoadedUrl());
        assertEquals(HEADERS, shadowWeb.getLastAdditionalHttpHeaders());
        assertErrorShown(false);
    }

    private void error(boolean mainFrame) {
        // The proxy answers getUrl with URL and every other call, isForMainFrame included, with
        // mainFrame.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(URL) : mainFrame);
        shadowWeb.getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        });
    }

    @Test
    public void timeoutShowsErrorViewAndReloadStartsAgain() {
        // The second loadUrl restarts the timeout: 20 seconds into the first load do not count,
        // and the error shows only after 29 + 1 = 30 seconds of the second load.
        layout.loadUrl(URL + 1, HEADERS);
        idle(20);
        layout.loadUrl(URL);
        idle(29);
        assertErrorShown(false);
        idle(1);
        assertErrorShown(true);

        view(R.id.webview_btn_reload).performClick();
        assertEquals(URL, shadowWeb.getLastLoadedUrl());
        // The last load used the overload without headers, so reload is expected to pass none.
        assertNull(shadowWeb.getLastAdditionalHttpHeaders());
        // onPageFinished after the reload is expected to stop the timer, so a further 30 seconds
        // bring no error view.
        shadowWeb.getWebViewClient().onPageFinished(web, URL);
        idle(30);
        assertErrorShown(false);
    }

    @Test
    public void nativeCallsStartTheirIntentsFromActivityOrApplication() {
        // Started from an activity, the intents carry no FLAG_ACTIVITY_NEW_TASK; from the
        // application context they need it, as Android requires outside an activity.
        nativeCalls(0);
        create(RuntimeEnvironment.getApplication());
        nativeCalls(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void nativeCalls(int newTask) {
        js().openNativeWeb(URL);
        Intent browse = started();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(URL, browse.getDataString());
        assertEquals(newTask, browse.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        js().sendMail("help@example.com", "Hi", "Body", "me");
        // sendMail is expected to wrap a SENDTO intent with a mailto: URI in a chooser; the fourth
        // argument is not checked.
        assertEquals("mailto:help@example.com", chosen(newTask, Intent.ACTION_SENDTO, "Hi", "Body").getDataString());

        js().share("text/html", "Title", "Message", URL);
        // share is expected to join message and URL with a newline, and to fall back to text/plain
        // when the type is null.
        assertEquals("text/html", chosen(newTask, Intent.ACTION_SEND, "Title", "Message\n" + URL).getType());
        js().share(null, "Title", "Message", URL);
        assertEquals("text/plain", chosen(newTask, Intent.ACTION_SEND, "Title", "Message\n" + URL).getType());
    }
}
