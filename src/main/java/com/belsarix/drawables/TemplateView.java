/*
 * setNativeAd is the only thing that shows the view. It copies the ad's headline and body into the
 * two text views and makes the view visible, while null clears both texts and hides it again.
 */
package com.belsarix.drawables;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows a native ad as its headline over its body. Its children are built in code. With no ad
 * the view is hidden.
 */
public class TemplateView extends FrameLayout {

    private TextView headline;
    private TextView body;
    private NativeTemplateStyle styles;

    public TemplateView(Context context) {
        super(context);
        init(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        headline = new TextView(context);
        headline.setTypeface(Typeface.DEFAULT_BOLD);
        body = new TextView(context);
        content.addView(headline);
        content.addView(body);
        // The column fills the width and wraps its height.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Hidden until an ad arrives; GONE takes no space in the layout.
        setVisibility(GONE);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            headline.setText(null);
            body.setText(null);
            setVisibility(GONE);
            return;
        }
        // The ad's headline or body may be null, which a TextView shows as empty.
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        setVisibility(VISIBLE);
    }
}
