/*
 * Applies the settings the hybrid pages need and relays page events to an optional
 * OnErrorListener: a failed main-frame load calls webViewState, and each finished page calls
 * refreshDone. clearWebView tears the view down when its screen closes.
 */
package com.milevia.tyt.utils;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 功能:WebView的公共设置
 */
public class WebViewUtil {

    /**
     * 主页面加载出错或加载完成时的回调
     */
    public interface OnErrorListener {
        //主页面加载出错
        void webViewState();

        //页面加载完成
        void refreshDone();
    }

    public static void setWebView(WebView webView) {
        // With no listener, errors and finished pages go unreported.
        setWebView(webView, null);
    }

    public static void setWebView(WebView webView, final OnErrorListener listener) {
        WebSettings settings = webView.getSettings();
        //h5页面需要JavaScript和本地存储
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //h5包解压在本地，以file://加载
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the main document counts, so a failing image or script inside a page does
                // not trigger the error state.
                if (listener != null && request.isForMainFrame()) {
                    listener.webViewState();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // The same rule holds for HTTP status errors, such as a 404 on a sub-resource.
                if (listener != null && request.isForMainFrame()) {
                    listener.webViewState();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Fires for every finished page, including later navigations inside the same
                // WebView.
                if (listener != null) {
                    listener.refreshDone();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * 页面关闭时释放WebView
     */
    public static void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.clearHistory();
        // The view is detached before destroy(), since WebView must be out of the view hierarchy
        // when it is destroyed; stopping and clearing history first ends any pending load.
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }
}
