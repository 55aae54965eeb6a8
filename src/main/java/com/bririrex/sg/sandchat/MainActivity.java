/*
 * Shows the bundled index.html page in a full-screen WebView with JavaScript enabled, and exposes
 * a WebViewInterface bound to this activity and view to the page as Android.
 */
package com.bririrex.sg.sandchat;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView_app = new WebView(this);
        webView_app.getSettings().setJavaScriptEnabled(true);
        webView_app.addJavascriptInterface(new WebViewInterface(this, webView_app), "Android");
        webView_app.loadUrl("file:///android_asset/index.html");
        setContentView(webView_app);
    }
}
