/*
 * Holds one render job for HtmlBitmapRenderer: the HTML wrapped as WebViewContent, the target
 * width, an optional text zoom and a timeout. create() fills every field. The no-argument
 * constructor leaves content null, with a 30 s timeout and width 480.
 */
package com.norrevik.fabikds.service.printer.baserendeer;

import com.izettle.html2bitmap.content.WebViewContent;

public class RenderRequest {

    private WebViewContent content;
    private long timeoutSeconds = 30;
    private int width = 480;
    private Integer textZoom;

    public static RenderRequest create(String html, long timeoutSeconds, int width, Integer textZoom) {
        RenderRequest result = new RenderRequest();
        result.content = WebViewContent.html(html);
        result.timeoutSeconds = timeoutSeconds;
        result.width = width;
        result.textZoom = textZoom;
        return result;
    }

    public RenderRequest() {
    }

    public Integer getTextZoom() {
        return textZoom;
    }

    public long getTimeoutMillis() {
        // The 1000L keeps the product in long; for example, 30 seconds gives 30000 ms.
        return timeoutSeconds * 1000L;
    }

    public WebViewContent getContent() {
        return content;
    }

    public int getWidth() {
        return width;
    }
}
