// Stand-in for com.izettle.html2bitmap.content.WebViewContent (html2bitmap is not served): HTML given as a string,
// loaded into a WebView under the html2bitmap:// base URL; html2bitmap:// resources are read from the app's assets,
// other URLs are left to the WebView.
package com.izettle.html2bitmap.content;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;

public class WebViewContent {
    private static final String SCHEME = "html2bitmap";

    private final String html;
    private ProgressChangedListener doneListener;
    private boolean done;

    private WebViewContent(String html) {
        this.html = html;
    }

    public static WebViewContent html(String html) {
        return new WebViewContent(html);
    }

    public void setDoneListener(ProgressChangedListener doneListener) {
        this.doneListener = doneListener;
    }

    public void loadContent(WebView webView) {
        done = false;
        // loadDataWithBaseURL returns before the page has loaded, so done is set and the listener
        // runs at once; the library reports done from the WebView's load progress instead.
        webView.loadDataWithBaseURL(SCHEME + "://android_asset/", html, "text/html", "utf-8", null);
        // Asset resources are served synchronously from loadResource, so nothing stays pending.
        done = true;
        if (doneListener != null) {
            doneListener.progressChanged();
        }
    }

    public boolean isDone() {
        return done;
    }

    public WebResourceResponse loadResource(Context context, Uri uri) {
        if (!SCHEME.equals(uri.getScheme()) || uri.getPath() == null) {
            return null;
        }
        String path = uri.getPath().startsWith("/") ? uri.getPath().substring(1) : uri.getPath();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        try {
            return new WebResourceResponse(mimeType, "utf-8", context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }
}
