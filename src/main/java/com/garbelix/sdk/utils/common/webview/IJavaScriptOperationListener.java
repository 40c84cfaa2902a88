/*
 * Callbacks through which JavaScriptHandler passes page requests for closing, title, colors and
 * button visibility.
 */
package com.garbelix.sdk.utils.common.webview;

public interface IJavaScriptOperationListener {

    void onClose();

    void onSetNavBarBackGround(String color);

    void onSetTitle(String title);

    void setNavBarBackButton(boolean isHidden);

    void setNavBarCloseButton(boolean isHidden);
}
