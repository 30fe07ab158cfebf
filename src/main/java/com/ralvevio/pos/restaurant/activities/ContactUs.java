/*
 * Opens a fixed contact web page in the layout's WebView as soon as the activity is created, and
 * keeps any followed link inside that same view.
 */
package com.ralvevio.pos.restaurant.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvevio.pos.restaurant.R;

public class ContactUs extends Activity {

    WebView webview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contactus);
        webview = (WebView) findViewById(R.id.help_webview);
        webview.setWebViewClient(new MyWebViewClient());
        openURL();

    }

    private void openURL() {
        String weburl = "http://www.posvendor.example/contactus";
        webview.loadUrl(weburl);
        // Focus lets keyboard and D-pad input reach the page.
        webview.requestFocus();
    }

    // Keeps every followed link inside this WebView instead of an external browser
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL was handled here, so it does not also start
            // its own load.
            view.loadUrl(url);
            return true;

        }
    }


}
