/*
 * Renders HTML content off-screen in a WebView and captures it as a bitmap sized to the rendered
 * page. The constructor and load() post work to a main-looper handler, where the WebView is
 * created and content is loaded at a fixed width. Page progress and the content's done callback
 * both lead to progressChanged, which schedules a check message; that check lays the view out to
 * the page's full height and sets the ready flag. Callers call load(), poll isReady() until true,
 * then call captureBitmap().
 */
package com.norrevik.fabikds.service.printer.baserendeer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrevik.fabikds.util.AppLogger;
import com.izettle.html2bitmap.content.ProgressChangedListener;
import com.izettle.html2bitmap.content.WebViewContent;

class HtmlBitmapRenderer implements ProgressChangedListener {

    private static final String TAG = "Html2BitWeb";

    private final Context context;
    /**
     * Bound to the main looper, so WebView creation, loading, re-measuring and release all run on
     * that thread; message 2 is the readiness check.
     */
    private final Handler handler;
    private WebView webView;
    private WebViewContent content;
    private int width = 200;
    private int progress;
    /**
     * Null leaves the WebView's text zoom unchanged.
     */
    private Integer textZoom;

    private void releaseWebView() {

        AppLogger.logVerbose(TAG, "On onRelease cleanup");
        webView.stopLoading();
        webView = null;
    }

    private void onRequestReady(RenderRequest renderRequest) {
        loadContent(renderRequest.getContent());
    }


    private void initOnMainThread() {
        createWebView();
    }

    private void loadContent(WebViewContent htmlContent) {
        webView.stopLoading();
        content = htmlContent;

        final WebSettings settings = webView.getSettings();
        if (textZoom != null) {
            settings.setTextZoom(textZoom);
        }

        content.setDoneListener(this);

        // The height of 10 is only a placeholder so the view has a layout while loading;
        // remeasureContent replaces it once the page height is known.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY);

        webView.measure(widthMeasureSpec, heightMeasureSpec);
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());

        // Content is handed to the WebView only after the done listener is set, so a finish during
        // loading still reaches progressChanged.
        htmlContent.loadContent(webView);
    }


    private void remeasureContent() {

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // Example: width 384 and a page height of 600 lay the view out at 384 by 600, which
        // captureBitmap then copies.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(webView.getContentHeight(), View.MeasureSpec.EXACTLY);

        webView.measure(widthMeasureSpec, heightMeasureSpec);
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
    }

    private int retryDelay = 10;
    private int height = 10;
    /**
     * Volatile because the main-thread handler sets it while isReady may be polled from another
     * thread; 1 means ready.
     */
    private volatile int ready = 0;

    private void scheduleCheck(int delayMillis) {
        // Removing any pending check first means repeated triggers leave only one check queued.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, delayMillis);
    }

    @Override
    public void progressChanged() {
        // Called both from page progress and as the content's done listener, so a check is
        // scheduled only once both the page is at 100 and the content reports done, whichever
        // happens last.
        if (progress == 100) {
            if (content.isDone()) {
                scheduleCheck(retryDelay);
            }
        }
        AppLogger.logVerbose(TAG, "progressChanged " + progress + "/ " + content.isDone());
    }

    public void release() {
        handler.post(this::releaseWebView);
    }

    public void createWebView() {
        // Must run before the WebView is constructed so draw() renders the whole document rather
        // than just the visible area.
        WebView.enableSlowWholeDocumentDraw();

        webView = new WebView(context);
        webView.setInitialScale(100);
        webView.setVerticalScrollBarEnabled(false);

        final WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress = newProgress;
                progressChanged();
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The content gets first chance to supply each resource; a null answer falls back
                // to the WebView's default loading.
                final WebResourceResponse response = content.loadResource(view.getContext(), request.getUrl());
                if (response == null) {
                    return super.shouldInterceptRequest(view, request);
                } else {
                    return response;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    public boolean isReady() {
        return ready == 1;
    }

    public void load(RenderRequest renderRequest) {
        // Resetting here makes isReady false until the new request's check succeeds.
        ready = 0;
        progress = 0;
        setTextZoom(renderRequest.getTextZoom());
        setWidth(renderRequest.getWidth());
        AppLogger.logVerbose(TAG, "load-" + " >>>");
        handler.post(() -> onRequestReady(renderRequest));
    }

    public Bitmap captureBitmap() {
        AppLogger.logVerbose(TAG, "printer screen shot " + Thread.currentThread().getId() + "/ " + Thread.currentThread().getName());
        // Size comes from the last measure, so a capture before isReady is true uses the 10-pixel
        // placeholder height.
        final Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.RGB_565);//Bitmap.Config.RGB_565 tiet kiem bo nho
        final Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, 0));// draw with anti-aliasing
        webView.draw(canvas);
        return bitmap;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTextZoom(Integer textZoom) {
        this.textZoom = textZoom;
    }

    public HtmlBitmapRenderer(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                AppLogger.logVerbose(TAG, "handleMessage start");

                if (webView == null) {
                    return;
                }

                // A check that arrives before the content is done is dropped; the done callback
                // schedules a fresh one.
                if (!content.isDone()) {
                    return;
                }

                // A zero height means layout has not finished yet, so the check retries after
                // retryDelay milliseconds instead of marking ready.
                if (webView.getContentHeight() == 0) {
                    scheduleCheck(retryDelay);
                    return;
                }

                remeasureContent();

                ready = 1;
            }
        };

        // Creation is deferred to the main thread, so the WebView exists only after this post
        // runs.
        handler.post(this::initOnMainThread);
    }
}
