/*
 * Every constructor routes its context through getFixedContext before calling the matching WebView
 * constructor, so the rest of WebView sees the substituted context.
 */
package com.ixvinor.okuma;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only on API 21 and 22 (LOLLIPOP up to, not including, M) is the context swapped for one made
     * by createConfigurationContext with an empty Configuration; other versions get it unchanged.
     */
    private static Context getFixedContext(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? context : context.createConfigurationContext(new Configuration());
    }
}
