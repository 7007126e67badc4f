/*
 * Static pass-through wrappers that forward drawable inflation and typed-array queries straight to
 * the platform Drawable and TypedArray calls, so callers reach them through one class. The private
 * constructor means it is never instantiated.
 */
package app.compat;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DrawableHelper {
    private DrawableHelper() {
    }

    public static int getChangingConfigurations(TypedArray a) {
        return a.getChangingConfigurations();
    }

    public static void inflate(Drawable drawable, Resources res,
                               XmlPullParser parser, AttributeSet attrs, Resources.Theme t)
            throws XmlPullParserException, IOException {
        drawable.inflate(res, parser, attrs, t);
    }

    /**
     * Forwards to the platform call with the given theme; parser and I/O exceptions reach the
     * caller unchanged.
     */
    public static Drawable createFromXmlInner(Resources r, XmlPullParser parser,
                                              AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        return Drawable.createFromXmlInner(r, parser, attrs, theme);
    }

}
