/*
 * Shows a web page in a full-window popup. The inflated layout's FrameLayout gets a WebView added
 * beneath its progress bar and a close button added on top, and the progress bar follows page
 * loading. OpenUrl resets the bar and loads a page. Showing the popup is left to PopupWindow's own
 * show methods.
 */
package com.cocos.tjutil;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * Full-window popup that shows a web page under a progress bar, with a button that closes it.
 */
public class BasePopupWindow extends PopupWindow {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    public BasePopupWindow(Context context) {
        // The last argument, true, makes the popup focusable. The content root is cast to
        // FrameLayout below, so the layout's root has to be one.
        super(LayoutInflater.from(context).inflate(R.layout.webview_progressbar, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        FrameLayout root = (FrameLayout) getContentView();
        mProgressBar = root.findViewById(R.id.ProgressBar);
        mWebView = new WebView(context);
        // Links open inside the popup rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar stays visible below 100 and is hidden at 100; for example, 40 shows it
                // and 100 hides it.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // Index 0 keeps the page under the progress bar.
        root.addView(mWebView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Added without an index, so it becomes the last child and is drawn above both the page
        // and the progress bar, in the top end corner.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void OpenUrl(String url) {
        // Reset before loading, so a previous page's finished state does not keep the bar hidden
        // until the first progress callback.
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }
}
