// Stand-in for WebView's web engine (Chromium), which Robolectric lacks: a Robolectric shadow of
// android.webkit.WebView, registered for every run in robolectric.properties. loadDataWithBaseURL
// loads the HTML it is given and reports the load as WebView does (progress up to 100, then
// onPageFinished, on the main looper); the page is its text (Html.fromHtml, without styles or
// images) drawn black on white at the measured width, and the content height is that text's height.
package stub.webview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(WebView.class)
public class TextWebView extends ShadowWebView {
    @RealObject
    private WebView real;
    private CharSequence text = "";

    @Override
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        text = Html.fromHtml(data.replaceAll("(?is)<(style|script|title)\\b.*?</\\1>", ""), Html.FROM_HTML_MODE_LEGACY);
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    private StaticLayout page() {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(real.getSettings().getDefaultFontSize() * real.getSettings().getTextZoom() / 100f);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, real.getMeasuredWidth())).build();
    }

    @Implementation
    protected int getContentHeight() {
        return page().getHeight();
    }

    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Takes the sizes of both specs whatever their mode, so under wrap_content or an
        // unspecified spec of size 0 this stub measures 0 high, unlike a real WebView, which sizes
        // itself to its content.
        ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
                ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        page().draw(canvas);
    }
}
